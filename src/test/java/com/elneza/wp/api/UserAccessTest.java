package com.elneza.wp.api;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.ldap.LdapServerStandin;

/**
 * Users, groups, areas and their rights through the running server.
 */
class UserAccessTest extends ServerTest {
    /** The working folder keeps its database between runs: names made here are unique per run. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    private static String admin() throws Exception {
        return login("admin", "admin");
    }

    private static String q(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** Adds an area under the root area and returns its id (found by its unique name). */
    private static String addArea(String token, String name, String description) throws Exception {
        JsonNode added = call("POST", "/api/v1/area", token,
                Map.of("areaName", name, "parentId", "00000000-0000-0000-0000-000000000000", "description", description));
        assertThat(added.path("code").asText()).as(added.toString()).isEqualTo("000000");
        return call("GET", "/api/v1/area/list?areaName=" + q(name), token, null).path("data").path(0).path("areaId").asText();
    }

    /** Creates a group with READ_ONLY rights on the given area and a Normal user in it; returns the group id. */
    private static String addGroupAndUser(String token, String group, String areaId, Map<String, Object> user) throws Exception {
        assertThat(call("POST", "/api/v1/userGroup", token, Map.of("name", group, "dataScope", 2)).path("code").asText()).isEqualTo("000000");
        String groupId = call("GET", "/api/v1/userGroup/list?name=" + q(group), token, null).path("data").path(0).path("id").asText();
        JsonNode granted = call("POST", "/api/v1/areaPermission", token,
                List.of(Map.of("userGroupId", groupId, "areaId", areaId, "permissionLevel", 1)));
        assertThat(granted.path("code").asText()).as(granted.toString()).isEqualTo("000000");
        Map<String, Object> body = new java.util.HashMap<>(user);
        body.put("userGroupId", groupId);
        JsonNode added = call("POST", "/api/v1/user", token, body);
        assertThat(added.path("code").asText()).as(added.toString()).isEqualTo("000000");
        return groupId;
    }

    @Test
    void normalUserIsLimitedToItsAreasAndLogsOut() throws Exception {
        String admin = admin();
        String own = addArea(admin, "OwnArea" + RUN, "granted");
        addArea(admin, "OtherArea" + RUN, "not granted");
        addGroupAndUser(admin, "Operators" + RUN, own,
                Map.of("username", "operator1" + RUN, "password", "Oper@12345", "isLdapLogin", false, "nickName", "Op"));

        String user = login("operator1" + RUN, "Oper@12345");
        assertThat(user).isNotBlank();
        assertThat(call("GET", "/api/v1/user/list", user, null).path("code").asText()).isEqualTo("403");
        JsonNode areas = call("GET", "/api/v1/area/list", user, null).path("data");
        assertThat(areas.findValuesAsText("areaName")).contains("OwnArea" + RUN).doesNotContain("OtherArea" + RUN);
        // joined queries filter only their own table by the user's areas
        assertThat(call("GET", "/api/v1/customAlarm/list", user, null).path("code").asText()).isEqualTo("000000");
        // the admin sees both
        assertThat(call("GET", "/api/v1/area/list", admin, null).path("data").findValuesAsText("areaName"))
                .contains("OwnArea" + RUN, "OtherArea" + RUN);

        call("GET", "/api/v1/auth/logout", user, null);
        assertThat(call("GET", "/api/v1/area/list", user, null).path("code").asText()).isEqualTo("401");
    }

    @Test
    void repeatedWrongPasswordsLockTheUser() throws Exception {
        String admin = admin();
        addGroupAndUser(admin, "Lockers" + RUN, addArea(admin, "LockArea" + RUN, "x"),
                Map.of("username", "locked1" + RUN, "password", "Lock@12345", "isLdapLogin", false));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(250);
            assertThat(call("POST", "/api/v1/auth/login", null, Map.of("username", "locked1" + RUN, "password", "bad" + i))
                    .path("code").asText()).isEqualTo("EU1002");
        }
        Thread.sleep(250);
        JsonNode locked = call("POST", "/api/v1/auth/login", null, Map.of("username", "locked1" + RUN, "password", "Lock@12345"));
        assertThat(locked.path("code").asText()).isEqualTo("EU1016");
    }

    @Test
    void ldapUserLogsInAgainstTheDirectory() throws Exception {
        try (LdapServerStandin ldap = new LdapServerStandin(0)) {
            ldap.addUser("alice" + RUN, "alice-pass");
            String admin = admin();
            // first with a wrong bind password: the directory refuses the search
            assertThat(saveLdap(admin, ldap.getPort(), "wrong").path("code").asText()).isEqualTo("000000");
            addGroupAndUser(admin, "Directory" + RUN, addArea(admin, "LdapArea" + RUN, "x"), Map.of("username", "alice" + RUN, "isLdapLogin", true));
            assertThat(login("alice" + RUN, "alice-pass")).isNull();

            // the corrected setting applies at once
            assertThat(saveLdap(admin, ldap.getPort(), LdapServerStandin.BIND_PASSWORD).path("code").asText()).isEqualTo("000000");
            Thread.sleep(1000);
            assertThat(login("alice" + RUN, "wrong")).isNull();
            assertThat(login("alice" + RUN, "alice-pass")).isNotBlank();
        }
    }

    @Test
    void editedUserTakesItsNewGroupsTypeAndProfileNeedsNoLanguage() throws Exception {
        String admin = admin();
        addGroupAndUser(admin, "Movers" + RUN, addArea(admin, "MoveArea" + RUN, "x"),
                Map.of("username", "mover1" + RUN, "password", "Move@12345", "isLdapLogin", false));
        String id = call("GET", "/api/v1/user/list?username=mover1" + RUN, admin, null).path("data").path(0).path("id").asText();
        JsonNode moved = call("PATCH", "/api/v1/user", admin, Map.of("id", id, "username", "mover1" + RUN, "userGroupId", "00000000-0000-0000-0000-000000000000"));
        assertThat(moved.path("code").asText()).as(moved.toString()).isEqualTo("000000");
        assertThat(call("GET", "/api/v1/user?userId=" + id, admin, null).path("data").path("userType").asText()).isEqualTo("SysAdmin");

        // a profile edit that leaves the language out keeps it
        JsonNode profile = call("PUT", "/api/v1/user/profile", login("mover1" + RUN, "Move@12345"), Map.of("nickName", "Mover"));
        assertThat(profile.path("code").asText()).as(profile.toString()).isEqualTo("000000");
    }

    @Test
    void normalUserIsRefusedTheAdminOnlyLoginLogAndWarrantyEdit() throws Exception {
        String admin = admin();
        addGroupAndUser(admin, "Viewers" + RUN, addArea(admin, "ViewArea" + RUN, "x"),
                Map.of("username", "viewer1" + RUN, "password", "View@12345", "isLdapLogin", false));
        String user = login("viewer1" + RUN, "View@12345");
        assertThat(call("GET", "/api/v1/mqtt-client-login-log/list", user, null).path("code").asText()).isEqualTo("403");
        assertThat(call("GET", "/api/v1/logs/mqtt-client-login-log/list", user, null).path("code").asText()).isEqualTo("403");
        assertThat(call("GET", "/api/v1/logs/mqtt-client-login-log/list", admin, null).path("code").asText()).isEqualTo("000000");
        assertThat(call("POST", "/api/v1/warranty/batchUpdate", user, Map.of("deviceIds", List.of("none"))).path("code").asText())
                .isEqualTo("403");
    }

    private static JsonNode saveLdap(String admin, int port, String bindPassword) throws Exception {
        return call("POST", "/api/v1/sysConfig/ldap-setting", admin, Map.of("enabled", true, "hostname", "127.0.0.1",
                "port", port, "useSsl", false, "baseDn", LdapServerStandin.BASE_DN, "username", LdapServerStandin.BIND_DN,
                "password", bindPassword, "userNameAttribute", "uid"));
    }

    @Test
    void areaAndCredentialAreAddedListedEditedAndDeleted() throws Exception {
        String admin = admin();
        String first = addArea(admin, "CrudB" + RUN, "crud" + RUN);
        addArea(admin, "CrudA" + RUN, "crud" + RUN);
        JsonNode page = call("GET", "/api/v1/area/list?description=crud" + RUN + "&pageNum=1&pageSize=1&orderByColumn=areaName&isAsc=true", admin, null);
        assertThat(page.path("total").asInt()).isEqualTo(2);
        assertThat(page.path("data").findValuesAsText("areaName")).containsExactly("CrudA" + RUN);

        JsonNode edited = call("PUT", "/api/v1/area", admin, Map.of("areaId", first, "areaName", "CrudB2" + RUN, "parentId",
                "00000000-0000-0000-0000-000000000000"));
        assertThat(edited.path("code").asText()).as(edited.toString()).isEqualTo("000000");
        assertThat(call("GET", "/api/v1/area/" + first, admin, null).path("data").path("areaName").asText()).isEqualTo("CrudB2" + RUN);
        assertThat(call("DELETE", "/api/v1/area/" + first, admin, null).path("code").asText()).isEqualTo("000000");
        assertThat(call("GET", "/api/v1/area/list?description=crud" + RUN, admin, null).path("total").asInt()).isEqualTo(1);

        assertThat(call("POST", "/api/v1/credential/add", admin, Map.of("name", "snmp-ro" + RUN, "type", 2, "usages", 1,
                "snmpVersion", 2, "community", "public")).path("code").asText()).isEqualTo("000000");
        JsonNode credential = call("GET", "/api/v1/credential/list?name=snmp-ro" + RUN, admin, null).path("data").path(0);
        String id = credential.path("id").asText();
        assertThat(call("PATCH", "/api/v1/credential/update", admin, Map.of("id", id, "name", "snmp-rw" + RUN, "type", 2,
                "usages", 1, "snmpVersion", 2, "community", "private"))
                .path("code").asText()).isEqualTo("000000");
        assertThat(call("GET", "/api/v1/credential/" + id, admin, null).path("data").path("name").asText()).isEqualTo("snmp-rw" + RUN);
        assertThat(call("POST", "/api/v1/credential/add", admin, Map.of("name", "bad", "type", 9, "usages", 1))
                .path("code").asText()).isNotEqualTo("000000");
        assertThat(call("DELETE", "/api/v1/credential/" + id, admin, null).path("code").asText()).isEqualTo("000000");
        assertThat(call("GET", "/api/v1/credential/list?name=" + RUN, admin, null).path("total").asInt()).isZero();
    }

    @Test
    void invalidFieldIsRefusedInTheRequestLanguage() throws Exception {
        String admin = admin();
        Map<String, String> area = Map.of("areaName", "Lang", "parentId", "00000000-0000-0000-0000-000000000000", "contactEmail", "no-mail");
        assertThat(post("/api/v1/area", admin, area, "zh-CN")).contains("邮箱格式不正确");
        assertThat(post("/api/v1/area", admin, area, "en")).contains("The email format is not correct");
    }

    @Test
    void apiLogWritesTheOperationLog() throws Exception {
        String admin = admin();
        addArea(admin, "Logged" + RUN, "x");
        JsonNode logs = call("GET", "/api/v1/operlog/list?module=Area", admin, null);
        assertThat(logs.path("data").findValuesAsText("operUrl")).contains("/api/v1/area");
    }

    @Test
    void rateLimitedEndpointAnswersItsLimit() throws Exception {
        String admin = admin();
        JsonNode last = null;
        for (int i = 0; i < 8; i++) {
            last = call("GET", "/api/v1/user/current-info", admin, null);
        }
        assertThat(last.path("message").asText()).contains("Too many requests");
    }

    private static String post(String path, String token, Object body, String language) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
                .header("Content-Type", "application/json").header("content-language", language)
                .header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(body))).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
