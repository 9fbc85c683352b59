package com.elneza.wp.api.remote;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Remote-device tests through the running server: adding a device as the add dialog does, listing
 * by type and trying a shutdown action as the action page does, with the admin token.
 */
abstract class RemoteServerTest extends ServerTest {

    protected static final String OK = "000000";
    protected static final String AREA = "00000000-0000-0000-0000-000000000000";

    protected String token;

    /** Calls spaced to stay under the 5 calls a second that these routes allow. */
    protected JsonNode send(String method, String path, Object body) throws Exception {
        Thread.sleep(250);
        return call(method, path, token, body);
    }

    protected static JsonNode ok(JsonNode answer) {
        assertThat(answer.path("code").asText()).as(answer.toString()).isEqualTo(OK);
        return answer;
    }

    protected JsonNode add(String type, String ip, String username, String password, Integer port) throws Exception {
        Map<String, Object> device = new HashMap<>(Map.of("shutdownType", type, "ip", ip, "username", username,
                "password", password, "areaId", AREA));
        if (port != null) {
            device.put("port", port);
        }
        return send("POST", "/api/v1/assetRemoteDevice", device);
    }

    protected JsonNode list(String type) throws Exception {
        return ok(send("GET", "/api/v1/assetRemoteDevice/list?pageNum=1&pageSize=100&shutdownType=" + type, null)).path("data");
    }

    protected static JsonNode row(JsonNode rows, String field, String value) {
        for (JsonNode row : rows) {
            if (value.equals(row.path(field).asText())) {
                return row;
            }
        }
        throw new AssertionError("no row with " + field + "=" + value + " in " + rows);
    }

    /** Tries an action on a device as the action page does: a multipart "payload" part. */
    protected JsonNode tryAction(String shutdownId, int actionValue) throws Exception {
        Thread.sleep(250);
        String boundary = "----remote" + System.nanoTime();
        String payload = JSON.writeValueAsString(Map.of("shutdownId", shutdownId, "actionValue", actionValue));
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"payload\"\r\n\r\n" + payload
                + "\r\n--" + boundary + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + "/api/v1/shutdownAction/test"))
                .header("Authorization", "Bearer " + token)
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return JSON.readTree(HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
    }
}
