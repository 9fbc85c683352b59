package com.elneza.wp.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

/**
 * The server starts, creates its admin (initial password = the admin name) and answers.
 */
class AppStartTest extends ServerTest {

    @Test
    void adminLogsInAndAppInfoAnswers() throws Exception {
        JsonNode info = call("GET", "/api/v1/app/info", null, null);
        assertThat(info.path("data").path("name").asText()).isNotBlank();
        assertThat(info.path("data").path("version").asText()).isNotBlank();

        assertThat(login("admin", "admin")).isNotBlank();
        assertThat(login("admin", "wrong")).isNull();
    }
}
