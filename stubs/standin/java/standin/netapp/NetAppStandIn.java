/*
 * Stand-in for a NetApp ONTAP cluster's REST API: a small HTTPS server on loopback that answers the
 * calls NetAppApi makes (cluster, nodes, one node, node power state, power action) from state it
 * holds, checks Basic auth, and records each power action it receives.
 * Start by hand: java standin.netapp.NetAppStandIn [port] [user] [password]
 */
package standin.netapp;

import cn.hutool.core.codec.Base64;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers ONTAP-style REST calls over HTTPS on loopback from the maps it holds, with a self-signed
 * key made fresh for each instance. Unlike a real cluster, a power action only sets the stored
 * status straight to "on" or "off" and appends it to actions.
 */
public class NetAppStandIn implements AutoCloseable {

    public String username;
    public String password;
    public String clusterName = "cluster1";
    public String clusterLocation = "lab";
    public final String clusterUuid = UUID.randomUUID().toString();
    /** node name -> power status ("on"/"off") */
    public final Map<String, String> nodePower = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> nodeUuid = Collections.synchronizedMap(new LinkedHashMap<>());
    /** recorded power actions, "action node" */
    public final List<String> actions = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;

    public NetAppStandIn(int port, String username, String password) throws Exception {
        this.username = username;
        this.password = password;
        addNode("node1", "on");
        addNode("node2", "on");
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void addNode(String name, String power) {
        nodeUuid.put(name, UUID.randomUUID().toString());
        nodePower.put(name, power);
    }

    /** host:port as the program's device row carries it */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        Object body;
        int status = 200;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String expected = "Basic " + Base64.encode(username + ":" + password);
        // Only the one username and password held by this instance are accepted, compared as an
        // exact Basic header.
        if (!expected.equals(auth)) {
            status = 401;
            body = JSONUtil.createObj().set("error", JSONUtil.createObj().set("message", "not authorized"));
        } else if (path.equals("/api/cluster")) {
            body = JSONUtil.createObj().set("uuid", clusterUuid).set("name", clusterName).set("location", clusterLocation);
        } else if (path.equals("/api/cluster/nodes")) {
            List<JSONObject> records = new ArrayList<>();
            nodeUuid.forEach((name, uuid) -> records.add(JSONUtil.createObj().set("uuid", uuid).set("name", name)));
            body = JSONUtil.createObj().set("records", records).set("num_records", records.size());
        } else if (path.startsWith("/api/cluster/nodes/")) {
            String id = path.substring("/api/cluster/nodes/".length());
            String name = nodeUuid.entrySet().stream().filter(e -> e.getValue().equals(id)).map(Map.Entry::getKey).findFirst().orElse(null);
            if (name == null) {
                status = 404;
                body = JSONUtil.createObj().set("error", JSONUtil.createObj().set("message", "entry doesn't exist"));
            } else {
                // Model and membership are fixed for every node, where a real cluster reports each
                // node's own hardware model and current membership.
                body = JSONUtil.createObj().set("uuid", id).set("name", name).set("model", "standin")
                        .set("membership", "available").set("location", clusterLocation);
            }
        } else if (path.matches("/api/private/cli/system/node/power/?")) {
            List<JSONObject> records = new ArrayList<>();
            nodePower.forEach((name, power) -> records.add(JSONUtil.createObj().set("node", name).set("status", power)));
            body = JSONUtil.createObj().set("records", records).set("num_records", records.size());
        } else if (path.startsWith("/api/private/cli/system/node/power/") && "POST".equals(ex.getRequestMethod())) {
            String action = path.substring("/api/private/cli/system/node/power/".length());
            String node;
            try (InputStream in = ex.getRequestBody()) {
                node = JSONUtil.parseObj(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getStr("node");
            }
            if (!nodePower.containsKey(node) || !("on".equals(action) || "off".equals(action))) {
                status = 400;
                body = JSONUtil.createObj().set("error", JSONUtil.createObj().set("message", "bad node or action"));
            } else {
                actions.add(action + " " + node);
                nodePower.put(node, action);
                body = JSONUtil.createObj();
            }
        } else {
            status = 404;
            body = JSONUtil.createObj();
        }
        byte[] out = JSONUtil.toJsonStr(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** A throw-away self-signed key made with the JDK's keytool. */
    public static SSLContext selfSigned() throws Exception {
        File ks = File.createTempFile("standin", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-noprompt").redirectErrorStream(true).start();
        p.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        p.waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        NetAppStandIn standIn = new NetAppStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin");
        System.out.println("NetApp stand-in on https://" + standIn.host() + " cluster " + standIn.clusterUuid);
    }
}
