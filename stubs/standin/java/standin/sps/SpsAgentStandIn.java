/*
 * Stand-in for an SPS shutdown agent: answers the UDP discovery request with its REST addresses,
 * serves the login and settings-push REST calls that SpsApi makes (account and password checked,
 * token issued, pushed settings kept), and, as an MQTT v5 client (paho), logs in to the server's
 * broker with the pushed credentials and records every message it receives on its topics.
 * Start by hand: java standin.sps.SpsAgentStandIn [udpPort] [account] [password]
 */
package standin.sps;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.utils.AesUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.paho.mqttv5.client.IMqttMessageListener;
import org.eclipse.paho.mqttv5.client.MqttClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.MqttSubscription;

public class SpsAgentStandIn implements AutoCloseable {

    public static final String LOGIN_PATH = "/api/v1/login";
    public static final String PUSH_PATH = "/api/v1/powerSource";

    public String account;
    public String password;
    public String name = "sps-standin";
    public final String clientId = "sps-" + UUID.randomUUID();
    /** the token of the last login, null before */
    public volatile String token;
    /** invokeApi headers of the logins received */
    public final List<String> logins = Collections.synchronizedList(new ArrayList<>());
    /** bodies of the settings pushes received */
    public final List<JSONObject> pushes = Collections.synchronizedList(new ArrayList<>());
    /** log in to the server's broker as soon as settings are pushed (as a bound agent does) */
    public boolean connectOnPush;
    /** MQTT messages received, "topic payload" */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final DatagramSocket udp;
    private MqttClient mqtt;

    public SpsAgentStandIn(int udpPort, String account, String password) throws IOException {
        this.account = account;
        this.password = password;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(LOGIN_PATH, this::login);
        http.createContext(PUSH_PATH, this::push);
        http.start();
        udp = new DatagramSocket(udpPort, InetAddress.getLoopbackAddress());
        Thread discovery = new Thread(this::answerDiscovery, "sps-standin-udp");
        discovery.setDaemon(true);
        discovery.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                String answer = JSONUtil.createObj().set("ip", "127.0.0.1").set("name", name).set("clientId", clientId)
                        .set("baseUrl", baseUrl()).set("loginPath", LOGIN_PATH).set("pushPath", PUSH_PATH).toString();
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void login(HttpExchange ex) throws IOException {
        JSONObject body = readBody(ex);
        logins.add(ex.getRequestHeaders().getFirst("invokeApi"));
        if (account.equals(body.getStr("account")) && password.equals(body.getStr("password"))) {
            token = UUID.randomUUID().toString();
            answer(ex, JSONUtil.createObj().set("code", 200).set("data", JSONUtil.createObj().set("token", token)));
        } else {
            answer(ex, JSONUtil.createObj().set("code", 401).set("msg", "account or password error"));
        }
    }

    private void push(HttpExchange ex) throws IOException {
        JSONObject body = readBody(ex);
        if (token == null || !token.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            answer(ex, JSONUtil.createObj().set("code", 401).set("msg", "token invalid"));
            return;
        }
        pushes.add(body);
        answer(ex, JSONUtil.createObj().set("code", 200).set("msg", "ok"));
        if (connectOnPush) {
            new Thread(() -> {
                try {
                    connectToServer();
                } catch (Exception e) {
                    System.err.println("broker login failed: " + e.getMessage());
                }
            }, "sps-standin-mqtt").start();
        }
    }

    private static JSONObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return JSONUtil.parseObj(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void answer(HttpExchange ex, JSONObject body) throws IOException {
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Logs in to the broker named by the last push (powerSource.address, TLS, credentials "key|secret" of
     * powerSource.mqttAuth, which the server sends encrypted with its AesUtils), as a real agent does after being bound.
     */
    public void connectToServer() throws Exception {
        JSONObject powerSource = pushes.get(pushes.size() - 1).getJSONObject("powerSource");
        String[] auth = powerSource.getStr("mqttAuth").split("\\|", 2);
        connect("ssl://" + powerSource.getStr("address"), AesUtils.decrypt(auth[0]), AesUtils.decrypt(auth[1]));
    }

    /** Logs in to a broker (tcp:// or ssl://; certificates are not checked) and subscribes to the agent's topics. */
    public void connect(String uri, String username, String secret) throws Exception {
        mqtt = new MqttClient(uri, clientId, new MemoryPersistence());
        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setUserName(username);
        options.setPassword(secret.getBytes(StandardCharsets.UTF_8));
        options.setConnectionTimeout(5);
        if (uri.startsWith("ssl://")) {
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String type) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String type) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            options.setSocketFactory(ssl.getSocketFactory());
            options.setHttpsHostnameVerificationEnabled(false);
        }
        mqtt.connect(options);
        String[] topics = {"/api/1.0/client/setting/" + clientId + "/shutdownCmd", "/api/1.0/winpower/setting/" + clientId + "/change",
                "/api/1.0/ups/#"};
        MqttSubscription[] subscriptions = new MqttSubscription[topics.length];
        IMqttMessageListener[] listeners = new IMqttMessageListener[topics.length];
        for (int i = 0; i < topics.length; i++) {
            subscriptions[i] = new MqttSubscription(topics[i], 1);
            listeners[i] = (t, message) -> received.add(t + " " + new String(message.getPayload(), StandardCharsets.UTF_8));
        }
        mqtt.subscribe(subscriptions, listeners);
    }

    /** Sends the agent's settings report to the server. */
    public void publishInfo(String payload) throws Exception {
        mqtt.publish("/api/1.0/client/setting/info", new MqttMessage(payload.getBytes(StandardCharsets.UTF_8), 1, false, null));
    }

    @Override
    public void close() {
        http.stop(0);
        udp.close();
        try {
            if (mqtt != null) {
                mqtt.disconnectForcibly(1000);
                mqtt.close(true);
            }
        } catch (Exception e) {
            // already gone
        }
    }

    public static void main(String[] args) throws Exception {
        SpsAgentStandIn standIn = new SpsAgentStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 6787,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        standIn.connectOnPush = true;
        System.out.println("SPS stand-in " + standIn.clientId + " REST " + standIn.baseUrl() + ", UDP discovery on 127.0.0.1");
    }
}
