package com.elneza.wp.tray.sse;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.tray.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The tray's event stream client as HttpClientFactory builds it, against a stream that ends after
 * each answer, as a stopped server's does.
 */
class SSEClientTest {

    @Test
    void joinsDataLinesSkipsCommentsAndConnectsAgain() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        List<String> languages = new CopyOnWriteArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sse", exchange -> {
            languages.add(exchange.getRequestHeaders().getFirst("Content-Language"));
            String body = calls.incrementAndGet() == 1 ? ":heartbeat\n\nevent:message\ndata:{\"a\":\ndata: 1}\n\n" : "data:next\n\n";
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        SSEClient client = HttpClientFactory.create("http://127.0.0.1:" + server.getAddress().getPort() + "/sse", events::add);
        client.start();
        try {
            assertThat(events.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"a\":\n1}");
            assertThat(events.poll(5, TimeUnit.SECONDS)).isEqualTo("next");
            assertThat(languages.getFirst()).isEqualTo(AppUtils.getLangCode());
        } finally {
            client.shutdown();
            server.stop(0);
        }
    }
}
