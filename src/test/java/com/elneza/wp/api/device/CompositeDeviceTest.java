/*
 * Drives the composite-device endpoints of the running server with two devices created by one
 * batch add over two adjacent loopback ports. Each test logs in, keeps the token and records the
 * ids of the devices it created in deviceIds. The after-each hook deletes exactly those ids with
 * that token, so the token has to be set before anything is added. Membership is always read back
 * through devices(), and the second test also checks the device as DataBuffer holds it.
 */
package com.elneza.wp.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.comms.data.DataBuffer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A composite device (UPSes that feed one load together) made of two devices added by hand:
 * created, given and relieved of devices, renamed and deleted; a device listed for removal from
 * another composite stays in its own.
 */
class CompositeDeviceTest extends DeviceServerTest {

    private static final String PATH = "/api/v1/assetCompositeDevice";
    /**
     * JUnit makes a new instance for each test method here, so this list starts empty in every
     * test and the cleanup deletes only that test's devices.
     */
    private final List<String> deviceIds = new ArrayList<>();
    private String token;

    @AfterEach
    void deleteDevices() throws Exception {
        call("DELETE", "/api/v1/assetDevice/batchDelete", token, deviceIds);
    }

    private JsonNode devices(String compositeId) throws Exception {
        // A quarter-second pause before every read keeps back-to-back reads at no more than four a
        // second.
        Thread.sleep(250);
        // A missing field gives a missing node rather than null, so the assertions see an empty
        // list instead of throwing.
        return call("GET", PATH + "?compositeId=" + compositeId, token, null).path("data").path("devices");
    }

    @Test
    void compositeKeepsItsDevicesAndName() throws Exception {
        token = admin();
        int port = freePort();
        // The range is inclusive, as the size check of 2 shows: with port 40000 the devices sit on
        // 40000 and 40001.
        assertThat(call("POST", "/api/v1/assetDevice/batchAdd", token, Map.of("connectType", 6, "deviceType", 1, "protocolId", 256,
                "ip", "127.0.0.1", "startPort", port, "endPort", port + 1)).path("code").asText()).isEqualTo(OK);
        // The ids are taken from the device list, matched by port, rather than from the add's
        // answer.
        for (JsonNode device : call("GET", "/api/v1/assetDevice/list?ip=127.0.0.1&pageSize=100", token, null).path("data")) {
            if (device.path("port").asInt() == port || device.path("port").asInt() == port + 1) {
                deviceIds.add(device.path("id").asText());
            }
        }
        assertThat(deviceIds).hasSize(2);
        String name = "composite-" + port;
        Map<String, Object> add = Map.of("name", name, "areaId", "00000000-0000-0000-0000-000000000000", "deviceIds", deviceIds.subList(0, 1));

        assertThat(call("POST", PATH, token, add).path("code").asText()).isEqualTo(OK);
        // The second, identical creation answers ED2008 rather than OK.
        assertThat(call("POST", PATH, token, add).path("code").asText()).isEqualTo("ED2008");
        // The name carries the port, so this run's composite is the first row of the list by name.
        String id = call("GET", PATH + "/list?name=" + name, token, null).path("data").path(0).path("id").asText();
        assertThat(devices(id).findValuesAsText("id")).containsExactly(deviceIds.get(0));

        assertThat(call("POST", PATH + "/addDevice", token, Map.of("id", id, "deviceIds", deviceIds.subList(1, 2))).path("code").asText())
                .isEqualTo(OK);
        assertThat(devices(id).findValuesAsText("id")).containsExactlyInAnyOrderElementsOf(deviceIds);
        assertThat(call("DELETE", PATH + "/remove-device-from-composite", token, Map.of("id", id, "deviceIds", deviceIds.subList(0, 1)))
                .path("code").asText()).isEqualTo(OK);
        assertThat(devices(id).findValuesAsText("id")).containsExactly(deviceIds.get(1));

        // The update renames the composite and sets its devices to both ids again, which the size
        // check of 2 confirms.
        assertThat(call("PUT", PATH, token, Map.of("id", id, "name", name + "-b", "deviceIds", deviceIds)).path("code").asText()).isEqualTo(OK);
        assertThat(call("GET", PATH + "?compositeId=" + id, token, null).path("data").path("name").asText()).isEqualTo(name + "-b");
        assertThat(devices(id)).hasSize(2);

        // Once the composite is deleted, neither device may still point at it; compositeId passes
        // as empty or as the text null, whichever form the server gives.
        assertThat(call("DELETE", PATH + "?ids=" + id, token, null).path("code").asText()).isEqualTo(OK);
        assertThat(call("GET", PATH + "/list?name=" + name, token, null).path("data")).isEmpty();
        for (JsonNode device : call("GET", "/api/v1/assetDevice/list?ip=127.0.0.1&pageSize=100", token, null).path("data")) {
            if (deviceIds.contains(device.path("id").asText())) {
                assertThat(device.path("compositeId").asText("")).isIn("", "null");
            }
        }
    }

    @Test
    void removingAnotherCompositesDeviceLeavesItInItsOwn() throws Exception {
        token = admin();
        int port = freePort();
        call("POST", "/api/v1/assetDevice/batchAdd", token, Map.of("connectType", 6, "deviceType", 1, "protocolId", 256,
                "ip", "127.0.0.1", "startPort", port, "endPort", port + 1));
        for (JsonNode device : call("GET", "/api/v1/assetDevice/list?ip=127.0.0.1&pageSize=100", token, null).path("data")) {
            if (device.path("port").asInt() == port || device.path("port").asInt() == port + 1) {
                deviceIds.add(device.path("id").asText());
            }
        }
        List<String> ids = new ArrayList<>();
        // Each composite holds one device; port and i are appended as text, so port 40000 gives
        // own-400000 and own-400001.
        for (int i = 0; i < 2; i++) {
            call("POST", PATH, token, Map.of("name", "own-" + port + i, "areaId", "00000000-0000-0000-0000-000000000000",
                    "deviceIds", deviceIds.subList(i, i + 1)));
            ids.add(call("GET", PATH + "/list?name=own-" + port + i, token, null).path("data").path(0).path("id").asText());
        }

        // The first composite is asked to drop the device that belongs to the second; the call
        // still answers OK, and the device must stay where it was.
        assertThat(call("DELETE", PATH + "/remove-device-from-composite", token, Map.of("id", ids.get(0), "deviceIds", deviceIds.subList(1, 2)))
                .path("code").asText()).isEqualTo(OK);
        assertThat(devices(ids.get(1)).findValuesAsText("id")).containsExactly(deviceIds.get(1));
        // a power failure's shutdowns read the composite from the cached device
        assertThat(DataBuffer.getDeviceDataById(deviceIds.get(1)).getAssetDeviceDao().getCompositeId()).isEqualTo(ids.get(1));
    }
}
