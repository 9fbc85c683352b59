package com.elneza.wp.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import standin.ups.ModbusUps;

/**
 * Modbus TCP UPSes through the server: one found by a search by IP (the UDP probe on port 9090,
 * then the identifiers), one added by hand; their data, settings and activation.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ModbusDeviceTest extends DeviceServerTest {

    private final ModbusUps ups = new ModbusUps();
    private final ModbusUps other = new ModbusUps();
    private final List<String> deviceIds = new ArrayList<>();
    private String token;
    private String deviceId;

    @BeforeAll
    void searchByIp() throws Exception {
        try {
            ups.startUdp(9090);
        } catch (java.net.BindException e) {
            Assumptions.abort("UDP port 9090 in use");
        }
        int port = freePort();
        ups.startTcp(port);
        token = admin();

        JsonNode status = search(token, Map.of("type", 6, "ipType", 2, "ips", "127.0.0.1", "port", port));

        JsonNode found = status.path("data").path("devicesAdded");
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("protocolId").asInt()).isEqualTo(256);
        assertThat(found.path(0).path("port").asInt()).isEqualTo(port);
        assertThat(found.path(0).path("serialNumber").asText()).isEqualTo(ups.getSerialNumber());
        deviceId = found.path(0).path("id").asText();
        deviceIds.add(deviceId);
    }

    @AfterAll
    void stop() throws Exception {
        call("DELETE", "/api/v1/assetDevice/batchDelete", token, deviceIds);
        ups.stop();
        other.stop();
    }

    private JsonNode detail(String id) throws Exception {
        return call("GET", "/api/v1/deviceData/detail/" + id, token, null).path("data");
    }

    @Test
    void polledDataAndSettingsFollowTheUps() throws Exception {
        ups.setOutputVolt(228.4f);
        // The value is compared as text, so 228.4 must come back with exactly one decimal.
        await(40, () -> detail(deviceId), d -> "228.4".equals(d.path("realtime").path("outputVolt1").asText()));

        // Polls until enableAudible is listed, then expects exactly three items named
        // enableAudible or starting with rating, valued 50, 230 and 1 in any order.
        JsonNode settings = await(40, () -> call("GET", "/api/v1/deviceControl/setting/" + deviceId, token, null),
                a -> a.path("data").toString().contains("enableAudible"));
        assertThat(settings.path("data").findParents("name")).filteredOn(item -> item.path("name").asText().startsWith("rating")
                || "enableAudible".equals(item.path("name").asText())).extracting(item -> item.path("value").asText())
                .containsExactlyInAnyOrder("50", "230", "1");
        assertThat(call("POST", "/api/v1/deviceControl/setting/" + deviceId, token, Map.of("enableAudible", "2")).path("code").asText())
                .isEqualTo("EC0003");
        assertThat(call("POST", "/api/v1/deviceControl/setting/" + deviceId, token, Map.of("enableAudible", "0")).path("code").asText())
                .isEqualTo(OK);
        await(20, () -> JSON.getNodeFactory().numberNode(ups.getHolding()[252]), n -> n.asInt() == 1);
    }

    @Test
    void addedByHandOnAFreePortOnlyAndDeactivated() throws Exception {
        int port = freePort();
        other.startTcp(port);
        // Start and end port are the same, so exactly one device is added.
        Map<String, Object> add = Map.of("connectType", 6, "deviceType", 1, "protocolId", 256, "ip", "127.0.0.1",
                "startPort", port, "endPort", port);
        assertThat(call("POST", "/api/v1/assetDevice/batchAdd", token, add).path("code").asText()).isEqualTo(OK);
        JsonNode added = null;
        // Keeps the last listed device on this port; when none matches, added stays null and the
        // next assertion fails.
        for (JsonNode device : call("GET", "/api/v1/assetDevice/list?ip=127.0.0.1&pageSize=100", token, null).path("data")) {
            added = device.path("port").asInt() == port ? device : added;
        }
        assertThat(added).isNotNull();
        String id = added.path("id").asText();
        deviceIds.add(id);
        assertThat(added.path("alias").asText()).isEqualTo("MODBUSTCP-127.0.0.1-" + port);
        await(40, () -> detail(id), d -> d.path("connected").asBoolean() && d.path("realtime").path("mode").asInt() == 3);

        // Repeating the same add must give some code other than OK.
        assertThat(call("POST", "/api/v1/assetDevice/batchAdd", token, add).path("code").asText()).isNotEqualTo(OK);

        // Deactivating must drop the connection, and reactivating must restore it, each within its
        // own wait.
        assertThat(call("PATCH", "/api/v1/assetDevice/batchActivate", token, Map.of("deviceIds", List.of(id), "isActive", false))
                .path("code").asText()).isEqualTo(OK);
        await(20, () -> detail(id), d -> !d.path("connected").asBoolean());
        assertThat(call("PATCH", "/api/v1/assetDevice/batchActivate", token, Map.of("deviceIds", List.of(id), "isActive", true))
                .path("code").asText()).isEqualTo(OK);
        await(40, () -> detail(id), d -> d.path("connected").asBoolean());
    }
}
