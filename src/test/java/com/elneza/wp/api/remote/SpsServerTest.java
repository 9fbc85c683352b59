/*
 * Starts a Q-protocol UPS emulator on a pty pair, registers it through the server's serial search,
 * then drives an SpsAgentStandIn on port 6787 through the remote-device API and its messages.
 * start must run first: it sets token, which send, list and tryAction in the base class put on
 * every request, and upsId, which the add request binds the agent to. The single test keeps one
 * order: a wrong password is refused, the right one adds the agent, the agent publishes its info
 * until that works, the server lists it as connected, and then a UPS data change and a shutdown
 * test each arrive at the agent as a message. stop releases the agent, the UPS and the pty only if
 * they were created.
 */
package com.elneza.wp.api.remote;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.data.DataBuffer;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import standin.sps.SpsAgentStandIn;
import standin.ups.QProtocolUps;

/**
 * An SPS agent bound to a UPS through the running server: found by its UDP discovery answer, logged
 * in and handed the broker's address and credentials, it joins the server's MQTT broker, reports
 * itself, and then receives the UPS data and a shutdown command.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SpsServerTest extends RemoteServerTest {

    /**
     * The UPS emulator talks on pty.device while the server is pointed at pty.program, so both
     * ends of one serial line are in this test.
     */
    private SocatPty pty;
    private QProtocolUps ups;
    private SpsAgentStandIn sps;
    private String upsId;

    @BeforeAll
    void start() throws Exception {
        token = login("admin", "admin");
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        upsId = searchUps(token, pty.program).getAssetDeviceDao().getId();
        // The agent accepts the login admin/secret only, which is why the first add request below,
        // sent with "wrong", must fail.
        sps = new SpsAgentStandIn(6787, "admin", "secret");
        sps.connectOnPush = true;
    }

    @AfterAll
    void stop() {
        // Null checks let stop run after start failed partway, leaving later fields unset.
        if (sps != null) {
            sps.close();
        }
        if (ups != null) {
            ups.stop();
            pty.close();
        }
    }

    @Test
    void boundSpsReceivesUpsDataAndTheShutdownCommand() throws Exception {
        // A mutable map so only the password changes between the two requests; powerSourceId and
        // outlet 0 bind the agent to the UPS found in start.
        Map<String, Object> search = new HashMap<>(Map.of("shutdownType", "SPS", "ip", "127.0.0.1", "username", "admin",
                "password", "wrong", "areaId", AREA, "powerSourceId", upsId, "powerSourceOutlet", 0));
        // The wrong password still answers with the OK code; the refusal shows in data, as
        // successCount 0 and a failMap entry keyed by the agent's IP.
        JsonNode refused = ok(send("POST", "/api/v1/assetRemoteDevice", search)).path("data");
        assertThat(refused.path("successCount").asInt()).as(refused.toString()).isZero();
        assertThat(refused.path("failMap").path("127.0.0.1").path("msg").asText()).isEqualTo("account or password error");
        search.put("password", "secret");
        JsonNode found = ok(send("POST", "/api/v1/assetRemoteDevice", search)).path("data");
        assertThat(found.path("successCount").asInt()).as(found.toString()).isEqualTo(1);
        assertThat(row(list("SPS"), "clientId", sps.clientId).path("ip").asText()).isEqualTo("127.0.0.1");
        // The first push the agent got must name the bound UPS by its device id.
        assertThat(sps.pushes.getFirst().getJSONObject("powerSource").getStr("uuid")).isEqualTo(upsId);

        String info = JSON.writeValueAsString(Map.of("powerSourceId", upsId, "powerSource", 0, "servicePort", 6787,
                "descName", "agent-1", "hostname", "agent-host", "action", 1));
        // publishInfo throws until the agent can publish, so it is retried, each exception
        // counting as a false poll, until it succeeds or the limit passes.
        await(15, () -> {
            try {
                sps.publishInfo(info);
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        // row throws AssertionError while the agent is not yet listed, so that is caught as well
        // and counted as not connected.
        await(15, () -> {
            try {
                return "connected".equals(row(list("SPS"), "clientId", sps.clientId).path("connectionState").asText());
            } catch (Exception | AssertionError e) {
                return false;
            }
        });

        // a change in the UPS data is sent to the SPS bound to it
        ups.setInputVolt(215f);
        // The measures topic carries the UPS id, so a match proves the data went out for the UPS
        // this agent is bound to.
        await(20, () -> sps.received.stream().anyMatch(message -> message.startsWith("/api/1.0/ups/" + upsId + "/sample/measures")));

        // tryAction takes the list row's id, not the agent's clientId; the shutdown topic below is
        // keyed by clientId.
        String id = row(list("SPS"), "clientId", sps.clientId).path("id").asText();
        ok(tryAction(id, 1));
        await(10, () -> sps.received.stream().anyMatch(message -> message.startsWith("/api/1.0/client/setting/" + sps.clientId + "/shutdownCmd")));
    }
}
