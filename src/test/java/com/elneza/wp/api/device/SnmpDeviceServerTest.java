package com.elneza.wp.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.snmp.UpsSnmpAgent;

/**
 * An SNMP card found by a search by IP with a community: the device keeps its credential, which
 * can be changed; on the FREE licence the SNMP protocol is not activated, so the device stays
 * inactive and cannot be activated.
 */
class SnmpDeviceServerTest extends DeviceServerTest {

    private UpsSnmpAgent agent;
    private String token;
    private String deviceId;

    @AfterEach
    void stop() throws Exception {
        if (deviceId != null) {
            call("DELETE", "/api/v1/assetDevice/batchDelete", token, List.of(deviceId));
        }
        agent.stop();
    }

    @Test
    void foundWithItsCredentialAndKeptInactive() throws Exception {
        agent = UpsSnmpAgent.start(".1.3.6.1.4.1.99999.1", "standin-ups");
        token = admin();
        Map<String, Object> community = Map.of("type", 2, "snmpVersion", 2, "community", UpsSnmpAgent.COMMUNITY);

        // The credential map travels inside the search body, and the added device keeps it, as the
        // credential reads below show.
        JsonNode status = search(token, Map.of("type", 5, "ipType", 2, "ips", "127.0.0.1", "port", agent.getPort(), "credential", community));

        JsonNode found = status.path("data").path("devicesAdded");
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("protocolId").asInt()).isEqualTo(253);
        deviceId = found.path(0).path("id").asText();
        // The device comes in inactive, and activating it answers ED2022 instead of OK.
        assertThat(found.path(0).path("isActive").asBoolean()).isFalse();
        assertThat(call("PATCH", "/api/v1/assetDevice/batchActivate", token, Map.of("deviceIds", List.of(deviceId), "isActive", true))
                .path("code").asText()).isEqualTo("ED2022");

        JsonNode credential = call("GET", "/api/v1/deviceCredential/" + deviceId, token, null).path("data");
        assertThat(credential.path("snmpVersion").asInt()).isEqualTo(2);
        // The stored credential reports version 2, but its answer carries no community field.
        assertThat(credential.has("community")).isFalse();
        assertThat(call("PATCH", "/api/v1/deviceCredential/update", token, Map.of("id", credential.path("id").asText(), "deviceId", deviceId,
                "type", 2, "snmpVersion", 3, "securityLevel", 3, "username", UpsSnmpAgent.USER, "authType", 2, "authPassword",
                UpsSnmpAgent.AUTH_PASSWORD, "privacyType", 2, "privacyPassword", UpsSnmpAgent.PRIV_PASSWORD)).path("code").asText()).isEqualTo(OK);
        credential = call("GET", "/api/v1/deviceCredential/" + deviceId, token, null).path("data");
        assertThat(credential.path("snmpVersion").asInt()).isEqualTo(3);
        assertThat(credential.path("username").asText()).isEqualTo(UpsSnmpAgent.USER);
    }
}
