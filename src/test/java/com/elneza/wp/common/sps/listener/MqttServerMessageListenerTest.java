/*
 * Checks that MqttServerMessageListener turns a settings report from an SpsAgentStandIn into an
 * SpsInfoEvent. The ApplicationContextRunner builds a context holding SpringUtil, the listener and
 * the Events collector. A loopback mica-mqtt broker uses the listener for incoming messages, and
 * the agent connects and publishes one info payload. The test then waits up to 5 s for the event
 * and checks the client id, the payload and the client address.
 */
package com.elneza.wp.common.sps.listener;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.sps.message.event.SpsInfoEvent;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dromara.mica.mqtt.core.server.MqttServer;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.event.EventListener;

import standin.sps.SpsAgentStandIn;

/** The SPS agent stand-in reports its settings over MQTT; the listener turns them into an SpsInfoEvent. */
class MqttServerMessageListenerTest {

    /**
     * Collects every SpsInfoEvent published in the context; the list is thread-safe because events
     * arrive on broker threads while the test reads.
     */
    static class Events {
        final List<SpsInfoEvent> received = new CopyOnWriteArrayList<>();

        @EventListener
        void on(SpsInfoEvent event) {
            received.add(event);
        }
    }

    @Test
    void agentInfoBecomesAnEvent() {
        new ApplicationContextRunner().withBean(SpringUtil.class).withBean(Events.class).withBean(MqttServerMessageListener.class)
                .run(ctx -> {
                    int port;
                    // Binding port 0 and closing at once yields a port that was free a moment ago,
                    // which the broker then binds.
                    try (ServerSocket socket = new ServerSocket(0)) {
                        port = socket.getLocalPort();
                    }
                    // port is assigned inside the try block, so it is not effectively final; this
                    // copy is what the builder lambda can capture.
                    int brokerPort = port;
                    MqttServer broker = MqttServer.create().messageListener(ctx.getBean(MqttServerMessageListener.class))
                            .enableMqtt(builder -> builder.serverNode("127.0.0.1", brokerPort).build()).start();
                    try (SpsAgentStandIn sps = new SpsAgentStandIn(0, "admin", "secret")) {
                        sps.connect("tcp://127.0.0.1:" + port, "key", "secret");
                        sps.publishInfo("{\"agentName\":\"agent-1\"}");
                        List<SpsInfoEvent> received = ctx.getBean(Events.class).received;
                        await().atMost(Duration.ofSeconds(5)).until(() -> !received.isEmpty());
                        // The event carries the agent's own client id, the exact JSON it
                        // published, and its loopback address.
                        assertThat(received.get(0).getClientId()).isEqualTo(sps.clientId);
                        assertThat(received.get(0).getPayload()).isEqualTo("{\"agentName\":\"agent-1\"}");
                        assertThat(received.get(0).getClientIp()).isEqualTo("127.0.0.1");
                    } finally {
                        // The broker is stopped even when an assertion fails; the agent is closed
                        // by its own try.
                        broker.stop();
                    }
                });
    }
}
