package com.elneza.wp.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Device tests through the running server: the admin token, bounded polling of an answer (spaced
 * to stay under the 5 calls a second that the API allows) and a search that waits for a search
 * already running (the one of the first start).
 */
abstract class DeviceServerTest extends ServerTest {

    protected static final String OK = "000000";

    protected static String admin() throws Exception {
        return login("admin", "admin");
    }

    protected static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Calls until the answer matches, for at most the given seconds; returns the last answer. */
    protected static JsonNode await(int seconds, Callable<JsonNode> call, Predicate<JsonNode> done) throws Exception {
        JsonNode answer = call.call();
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.test(answer) && System.currentTimeMillis() < end; ) {
            Thread.sleep(300);
            answer = call.call();
        }
        assertThat(done.test(answer)).as("within %d s: %s", seconds, answer).isTrue();
        return answer;
    }

    /** Starts a search as the admin and returns the search status once it is done (status 3). */
    protected static JsonNode search(String token, Map<String, Object> body) throws Exception {
        JsonNode started = call("POST", "/api/v1/assetDevice/search", token, body);
        for (int i = 0; i < 150 && "ET5001".equals(started.path("code").asText()); i++) {
            Thread.sleep(1000);
            started = call("POST", "/api/v1/assetDevice/search", token, body);
        }
        assertThat(started.path("code").asText()).as("%s", started).isEqualTo(OK);
        return await(60, () -> call("GET", "/api/v1/assetDevice/search/status", token, null), a -> a.path("data").path("status").asInt() == 3);
    }
}
