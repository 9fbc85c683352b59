/*
 * Checks UDP discovery, and the MQTT login that follows it, against the server that ServerTest
 * runs. probe sends a scan request from an ephemeral loopback socket to the UDP adapter's port and
 * returns the JSON answer. The MQTT test takes the broker port from that answer's address field
 * and gets its credentials from the registerMqttClient endpoint, whose fields go in and come out
 * encrypted through AesUtils. The MQTT connection uses TLS with a trust store read from the
 * classpath.
 */
package com.elneza.wp.discovery;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.elneza.wp.ServerTest;
import com.elneza.wp.common.core.utils.AesUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.ip.udp.UnicastReceivingChannelAdapter;

/**
 * A client on loopback finds the server by UDP and logs in to its MQTT broker with the
 * credentials the server registers for it.
 */
class DiscoveryTest extends ServerTest {

    /**
     * May be null, and probe turns that case into a skipped test rather than a failure.
     */
    @Autowired
    private UnicastReceivingChannelAdapter udpAdapter;

    private JsonNode probe() throws Exception {
        // the server runs without UDP discovery when every port of udp.ports is taken (as by another server on this host)
        assumeTrue(udpAdapter != null, "no free port of udp.ports for the server");
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // A five-second receive timeout, so a missing answer ends in an exception instead of
            // hanging.
            socket.setSoTimeout(5000);
            byte[] request = "{\"scanRequestFrom\":\"sps\"}".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), udpAdapter.getPort()));
            // The answer must fit in 2048 bytes. Only the received length is decoded, not the
            // whole buffer.
            DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
            socket.receive(answer);
            return JSON.readTree(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void udpProbeIsAnsweredWithTheServerAddresses() throws Exception {
        JsonNode answer = probe();
        // endPoint is an HTTP URL ending in the server's port. address is a slash, a host, a colon
        // and a port, which is the form the MQTT test parses.
        assertThat(answer.path("endPoint").asText()).startsWith("http://").endsWith(":" + PORT);
        assertThat(answer.path("address").asText()).matches("/.+:\\d+");
    }

    @Test
    void registeredMqttClientLogsInToTheBrokerAndIsLogged() throws Exception {
        JsonNode registered = call("POST", "/api/v1/register/registerMqttClient", null, Map.of("clientId", "probe-client",
                "username", AesUtils.encrypt("admin"), "password", AesUtils.encrypt("admin"))).path("data");
        String key = AesUtils.decrypt(registered.path("connectKey").asText());
        String secret = AesUtils.decrypt(registered.path("connectSecret").asText());
        String mqttPort = probe().path("address").asText().replaceAll(".*:", "");

        KeyStore trusted = KeyStore.getInstance("JKS");
        try (InputStream in = getClass().getResourceAsStream("/127.0.0.1.jks")) {
            // The store is used only for trust: tls.init receives no key managers, so the client
            // presents no certificate of its own.
            trusted.load(in, "mqttbroker".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setUserName(key);
        options.setPassword(secret.getBytes(StandardCharsets.UTF_8));
        options.setSocketFactory(tls.getSocketFactory());
        options.setConnectionTimeout(5);

        // The client connects by IP to the discovered port, using the same client id it was
        // registered with.
        MqttClient client = new MqttClient("ssl://127.0.0.1:" + mqttPort, "probe-client", new MemoryPersistence());
        client.connect(options);
        assertThat(client.isConnected()).isTrue();
        String admin = login("admin", "admin");
        JsonNode logs = null;
        // Polls the login log up to 20 times, 250 ms apart (about five seconds), until the client
        // id appears. The assertion after disconnecting fails if it never does.
        for (int i = 0; i < 20 && (logs == null || !logs.toString().contains("probe-client")); i++) {
            Thread.sleep(250);
            logs = call("GET", "/api/v1/mqtt-client-login-log/list", admin, null).path("data");
        }
        client.disconnect();
        client.close();
        assertThat(logs.toString()).contains("probe-client");

        // The same client id and user with a wrong password must be refused, so connect is
        // expected to throw.
        options.setPassword("wrong".getBytes(StandardCharsets.UTF_8));
        MqttClient intruder = new MqttClient("ssl://127.0.0.1:" + mqttPort, "probe-client", new MemoryPersistence());
        assertThat(org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> intruder.connect(options))).isNotNull();
        intruder.close();
    }
}
