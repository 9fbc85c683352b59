/*
 * Through the running server, limits the admin account to one login at a time and refreshes the
 * first login's token. It shows that the refreshed token works until a newer login squeezes it
 * out, after which the API answers with code 401.
 */
package com.elneza.wp.service.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Logins and refreshed tokens through the running server.
 */
class TokenServiceTest extends ServerTest {

    /** A refreshed login still counts towards the account's login limit and is squeezed out by a newer one. */
    @Test
    void refreshedLoginIsSqueezedOutByANewerLogin() throws Exception {
        String first = login("admin", "admin");
        // maxLoginCount 1 is what lets a newer login end the refreshed one. The other account
        // settings are sent in the same request.
        assertThat(call("POST", "/api/v1/sysConfig/account-setting", first, Map.of("maxLoginCount", 1, "maxRetryCount", 5,
                "pwdValidDay", 0, "userLockMinutes", 30, "noActionLogoutMinutes", 30)).path("code").asText()).isEqualTo("000000");

        JsonNode refreshed = call("POST", "/api/v1/auth/refresh-token", first, null);
        assertThat(refreshed.path("code").asText()).as(refreshed.toString()).isEqualTo("000000");
        String token = refreshed.path("data").path("newToken").asText();
        // The refreshed token is used at once, to show it is valid before the newer login.
        assertThat(call("GET", "/api/v1/area/list", token, null).path("code").asText()).isEqualTo("000000");

        Thread.sleep(250);
        assertThat(login("admin", "admin")).isNotBlank();
        // The squeeze-out is retried with a limit of 10, the value passed to await, as it may not
        // take effect at once. The lambda wraps call's checked exception in an
        // IllegalStateException so that it can be thrown from the lambda.
        await(10, () -> {
            try {
                return "401".equals(call("GET", "/api/v1/area/list", token, null).path("code").asText());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
