package com.elneza.wp.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The settings pages, the licence page and the warranty alarms through the running server.
 */
class SettingsTest extends ServerTest {

    /**
     * Reads a JSON settings page (a page never saved starts from the given values), saves it with
     * one field changed, reads it back; then a bad value is refused and the saved one stays.
     */
    private static void saveAndReadBack(String token, String page, String field, Object good, Object bad,
                                        Map<String, Object> unset) throws Exception {
        String path = "/api/v1/sysConfig/" + page;
        JsonNode current = call("GET", path, token, null).path("data");
        ObjectNode setting = current.isObject() ? ((ObjectNode) current).deepCopy() : JSON.valueToTree(unset);
        setting.set(field, JSON.valueToTree(good));
        JsonNode saved = call("POST", path, token, setting);
        assertThat(saved.path("code").asText()).as(page + " " + saved).isEqualTo("000000");
        assertThat(call("GET", path, token, null).path("data").path(field)).as(page).isEqualTo(JSON.valueToTree(good));
        setting.set(field, JSON.valueToTree(bad));
        assertThat(call("POST", path, token, setting).path("code").asText()).as(page + " bad value").isNotEqualTo("000000");
        assertThat(call("GET", path, token, null).path("data").path(field)).as(page).isEqualTo(JSON.valueToTree(good));
        if (current.isObject()) {
            // other tests share this server: the page gets its former values back
            call("POST", path, token, current);
        }
    }

    @Test
    void settingsPagesSaveReadBackAndRefuseBadValues() throws Exception {
        String admin = login("admin", "admin");
        saveAndReadBack(admin, "preference-setting", "dateFormat", "dd/mm/yyyy", "yy.mm", null);
        saveAndReadBack(admin, "account-setting", "userLockMinutes", 20, 5, Map.of("maxLoginCount", 10, "maxRetryCount", 5,
                "pwdValidDay", 0, "noActionLogoutMinutes", 30));
        saveAndReadBack(admin, "log-setting", "dataLogKeepTime", 30, 3, null);
        saveAndReadBack(admin, "warranty-setting", "period", 2, 9, Map.of("autoSetStartTime", false, "alarmWhenTimeLessThan", 30));
        saveAndReadBack(admin, "is-log-setting", "isWolLogged", false, "maybe", null);

        // the monitoring page takes form parameters and keeps the SNMP timeout in seconds
        JsonNode before = call("GET", "/api/v1/sysConfig/monitoring-setting", admin, null).path("data").path("monitor");
        String form = "modbusTcpPollingInterval=20&snmpTimeout=7&snmpTrapPort=" + before.path("snmpTrapPort").asInt()
                + "&snmpPollingInterval=";
        assertThat(call("POST", "/api/v1/sysConfig/monitoring-setting?" + form + "25", admin, null).path("code").asText()).isEqualTo("000000");
        JsonNode monitor = call("GET", "/api/v1/sysConfig/monitoring-setting", admin, null).path("data").path("monitor");
        assertThat(monitor.path("snmpPollingInterval").asInt()).isEqualTo(25);
        assertThat(monitor.path("snmpTimeout").asInt()).isEqualTo(7);
        assertThat(call("POST", "/api/v1/sysConfig/monitoring-setting?" + form + "1", admin, null).path("code").asText()).isNotEqualTo("000000");
        call("POST", "/api/v1/sysConfig/monitoring-setting?modbusTcpPollingInterval=" + before.path("modbusTcpPollingInterval").asInt()
                + "&snmpTimeout=" + before.path("snmpTimeout").asInt() + "&snmpTrapPort=" + before.path("snmpTrapPort").asInt()
                + "&snmpPollingInterval=" + before.path("snmpPollingInterval").asInt(), admin, null);
    }

    @Test
    void licenceStaysFreeAndAMadeUpFileIsRefused() throws Exception {
        String admin = login("admin", "admin");
        JsonNode licence = call("GET", "/api/v1/license", admin, null).path("data");
        assertThat(licence.path("licenseType").asText()).isEqualTo("FREE");
        assertThat(licence.path("devices").asInt()).isEqualTo(100);

        String boundary = "----licence";
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"license.key\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nnot a licence 00320064\r\n--" + boundary + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/api/v1/license/upload"))
                .header("Authorization", "Bearer " + admin).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        JsonNode answer = JSON.readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
        assertThat(answer.path("data").path("failTip").asText()).as(answer.toString()).startsWith("The licence could not be");
        assertThat(call("GET", "/api/v1/license", admin, null).path("data").path("licenseType").asText()).isEqualTo("FREE");
    }

    @Test
    void deviceNearTheEndOfItsWarrantyIsAlarmed() throws Exception {
        String admin = login("admin", "admin");
        call("POST", "/api/v1/sysConfig/warranty-setting", admin,
                Map.of("autoSetStartTime", false, "period", 1, "alarmWhenTimeLessThan", 30));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        JsonNode added = call("POST", "/api/v1/assetDevice/batchAdd", admin, Map.of("connectType", 6, "deviceType", 1,
                "protocolId", 256, "ip", "127.0.0.1", "startPort", port, "endPort", port));
        assertThat(added.path("code").asText()).as(added.toString()).isEqualTo("000000");
        String alias = "MODBUSTCP-127.0.0.1-" + port;
        String id = call("GET", "/api/v1/assetDevice/list", admin, null).path("data")
                .findParents("alias").stream().filter(d -> alias.equals(d.path("alias").asText())).findFirst().orElseThrow()
                .path("id").asText();
        try {
            String start = LocalDateTime.now().minusDays(355).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            // the device joins the polling threads (and their data buffer) asynchronously
            JsonNode updated = null;
            for (int i = 0; i < 20 && !(updated != null && "000000".equals(updated.path("code").asText())); i++) {
                Thread.sleep(250);
                updated = call("POST", "/api/v1/warranty/batchUpdate", admin, Map.of("deviceIds", List.of(id), "warrantyStartTime", start));
            }
            assertThat(updated.path("code").asText()).as(updated.toString()).isEqualTo("000000");
            JsonNode alarms = call("GET", "/api/v1/warranty/alarms?areaId=00000000-0000-0000-0000-000000000000", admin, null).path("data");
            assertThat(alarms.path("deviceWarrantyList").findValuesAsText("deviceId")).as(alarms.toString()).contains(id);
        } finally {
            call("DELETE", "/api/v1/assetDevice/batchDelete", admin, List.of(id));
        }
    }
}
