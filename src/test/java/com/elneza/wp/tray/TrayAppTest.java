package com.elneza.wp.tray;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.ServerTest;
import com.elneza.wp.bean.event.shutdown.ShutdownWarningEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.ssh.event.ExeScriptEvent;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tray as its users start it: a JVM of its own in a working folder whose config/webconfig.yml
 * names the server's port, with -Ddebug=true, its lock and PID files in a private temp folder.
 * Headless, it shows its messages with wall, here the recording stand-in of stubs/bin.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TrayAppTest extends ServerTest {
    @TempDir
    static Path root;
    private final List<Process> trays = new ArrayList<>();
    private Path folder;

    @BeforeAll
    void startTray() throws Exception {
        folder = folder("server", PORT);
        start(folder);
    }

    @AfterAll
    void stopTrays() {
        trays.forEach(Process::destroy);
    }

    @Test
    void runsTheScriptTheServerSends() throws Exception {
        until(() -> Files.exists(folder.resolve("ran")), () -> SpringUtil.getApplicationContext()
                .publishEvent(new ExeScriptEvent(folder.toString(), new String[] {"touch", "ran"}, 5)));
    }

    @Test
    void showsTheShutdownCountdown() throws Exception {
        until(() -> read(folder, "record").contains("wall The computer will shut down in 30 seconds."),
                () -> SpringUtil.getApplicationContext().publishEvent(new ShutdownWarningEvent(30, true, false)));
    }

    @Test
    void showsDeviceEvents() throws Exception {
        int port = freePort();
        String token = login("admin", "admin");
        call("POST", "/api/v1/assetDevice/batchAdd", token, Map.of("connectType", 6, "deviceType", 1,
                "protocolId", 256, "ip", "127.0.0.1", "startPort", port, "endPort", port));
        until(() -> added(port) != null, null);
        DeviceData device = added(port);
        EventCode code = EventCode.ACFail;
        until(() -> read(folder, "tray.log").contains("Receive SSE: {\"deviceEvent\""),
                () -> EventHandler.publishActiveEvents(device.getAssetDeviceDao().getId(), List.of(new DeviceEvent(
                        code.getId(), code.name(), null, null, code.getDefaultLevel(), LocalDateTime.now(), null))));
        String received = read(folder, "tray.log").lines().filter(l -> l.contains("Receive SSE: {\"deviceEvent\"")).findFirst().orElseThrow();
        JsonNode event = JSON.readTree(received.substring(received.indexOf('{'))).path("deviceEvent");
        until(() -> read(folder, "record").contains("wall " + event.path("startTime").asText() + "\n" + event.path("message").asText()), null);
    }

    @Test
    void secondStartExitsAndExitStopsTheRunningTray() throws Exception {
        Path dir = folder("lock", freePort());
        Process first = start(dir);
        until(() -> read(dir, "tmp/" + Constant.PID_FILE.getName()).equals(String.valueOf(first.pid())), null);
        Process second = start(dir);
        assertThat(second.waitFor(30, TimeUnit.SECONDS)).isTrue();
        assertThat(read(dir, "tray.log")).contains("tray is already running");
        assertThat(first.isAlive()).isTrue();
        assertThat(start(dir, "exit").waitFor(30, TimeUnit.SECONDS)).isTrue();
        assertThat(first.waitFor(10, TimeUnit.SECONDS)).isTrue();
    }

    @Test
    void connectionFollowsTheServerPort() throws Exception {
        ServerSocket server = new ServerSocket(0);
        int port = server.getLocalPort();
        Path dir = folder("port", port);
        start(dir);
        until(() -> read(dir, "tray.log").contains("connected=true"), null);
        server.close();
        until(() -> read(dir, "tray.log").contains("connected=false"), null);
        try (ServerSocket again = new ServerSocket()) {
            again.setReuseAddress(true);
            again.bind(new InetSocketAddress(port));
            until(() -> read(dir, "tray.log").lastIndexOf("connected=true") > read(dir, "tray.log").indexOf("connected=false"), null);
        }
    }

    private static DeviceData added(int port) {
        return DataBuffer.getAll().stream().filter(d -> Integer.valueOf(port).equals(d.getAssetDeviceDao().getPort()))
                .findFirst().orElse(null);
    }

    private Path folder(String name, int port) throws IOException {
        Path dir = Files.createDirectories(root.resolve(name));
        Files.createDirectories(dir.resolve("config"));
        Files.createDirectories(dir.resolve("tmp"));
        Files.createDirectories(dir.resolve("bin"));
        Files.writeString(dir.resolve("config/webconfig.yml"), "server:\n  port: " + port + "\n  ssl:\n    enabled: false\n");
        Files.createSymbolicLink(dir.resolve("bin/wall"),
                Path.of(System.getProperty("basedir", "."), "stubs/bin/shutdown").toAbsolutePath());
        return dir;
    }

    private Process start(Path dir, String... args) throws Exception {
        Set<String> cp = new LinkedHashSet<>(List.of(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (ClassLoader l = getClass().getClassLoader(); l != null; l = l.getParent()) {
            if (l instanceof URLClassLoader u) {
                for (var url : u.getURLs()) {
                    cp.add(Path.of(url.toURI()).toString());
                }
            }
        }
        ProcessBuilder builder = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-Ddebug=true",
                "-Djava.awt.headless=true", "-Djava.io.tmpdir=" + dir.resolve("tmp"), "-cp", String.join(File.pathSeparator, cp),
                TrayApp.class.getName());
        builder.command().addAll(List.of(args));
        builder.environment().put("PATH", dir.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
        builder.environment().put("STANDIN_RECORD", dir.resolve("record").toString());
        Process tray = builder.directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(dir.resolve("tray.log").toFile())).start();
        trays.add(tray);
        return tray;
    }

    private static String read(Path dir, String file) {
        try {
            return Files.readString(dir.resolve(file));
        } catch (IOException e) {
            return "";
        }
    }

    /** Waits up to 30 s for the condition, doing the action (if any) again every second meanwhile. */
    private static void until(BooleanSupplier condition, Runnable action) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            if (action != null && i % 5 == 0) {
                action.run();
            }
            Thread.sleep(200);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }
}
