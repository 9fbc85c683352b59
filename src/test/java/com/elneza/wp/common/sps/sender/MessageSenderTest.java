/*
 * Sends a shutdown command through MessageSender over a loopback mica-mqtt broker and checks that
 * the connected SpsAgentStandIn receives it. The broker is wrapped in an MqttServerTemplate, the
 * SysConfigApi is a Mockito mock, and the agent's received list is awaited for up to 5 s.
 */
package com.elneza.wp.common.sps.sender;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.elneza.wp.common.api.config.SysConfigApi;

import java.net.ServerSocket;
import java.time.Duration;

import org.dromara.mica.mqtt.core.server.MqttServer;
import org.dromara.mica.mqtt.spring.server.MqttServerTemplate;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import standin.sps.SpsAgentStandIn;

/** MessageSender over a loopback broker to the SPS agent stand-in's MQTT client. */
class MessageSenderTest {

    @Test
    void shutdownCommandReachesTheAgent() throws Exception {
        int port;
        // Binding port 0 and closing at once gives a port that was free a moment ago, for the
        // broker to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // An effectively final copy of port, so the builder lambda can use it.
        int brokerPort = port;
        MqttServer broker = MqttServer.create().enableMqtt(builder -> builder.serverNode("127.0.0.1", brokerPort).build()).start();
        try (SpsAgentStandIn sps = new SpsAgentStandIn(0, "admin", "secret")) {
            sps.connect("tcp://127.0.0.1:" + port, "key", "secret");
            MessageSender sender = new MessageSender(new MqttServerTemplate(broker), Mockito.mock(SysConfigApi.class));
            // true means the sender reported the command as sent; 60 is the value the payload must
            // carry as remainTime.
            assertThat(sender.sendShutdownCommand(sps.clientId, "agent", "start", "shutdown", "power fail", 60)).isTrue();
            await().atMost(Duration.ofSeconds(5)).until(() -> !sps.received.isEmpty());
            // The received text is the topic, for this agent's client id and ending in
            // shutdownCmd, then a space and the JSON payload.
            assertThat(sps.received.get(0)).startsWith("/api/1.0/client/setting/" + sps.clientId + "/shutdownCmd ")
                    .contains("\"remainTime\":60").contains("\"reason\":\"power fail\"");
        } finally {
            // The broker is stopped even when an assertion fails.
            broker.stop();
        }
    }
}
