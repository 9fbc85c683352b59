/*
 * The Builder collects the URL, extra headers, handler, SSL context and reconnect delay; the
 * client keeps them unchanged once built. start launches a daemon "sse-client" worker running the
 * read loop, and shutdown clears running and interrupts the most recent worker.
 */
package com.elneza.wp.tray.sse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * Follows a server-sent event stream: each event's data lines, joined, go to the event handler.
 * When the stream ends or fails it connects again after the sampling time, until shut down.
 */
public class SSEClient {
    private final String url;
    private final Map<String, String> headerParams;
    private final EventHandler eventHandler;
    private final SSLContext sslContext;
    private final long reconnectSamplingTimeMillis;
    /**
     * Volatile because start and shutdown write it from other threads while the worker reads it in
     * both loops.
     */
    private volatile boolean running;
    /**
     * Holds the most recently started worker; start and shutdown are synchronized on this client.
     */
    private Thread worker;

    private SSEClient(Builder builder) {
        this.url = builder.url;
        this.headerParams = builder.headerParams;
        this.eventHandler = builder.eventHandler;
        this.sslContext = builder.sslContext;
        this.reconnectSamplingTimeMillis = builder.reconnectSamplingTimeMillis;
    }

    public static Builder builder() {
        return new Builder();
    }

    public synchronized void start() {
        running = true;
        worker = new Thread(this::run, "sse-client");
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void shutdown() {
        running = false;
        if (worker != null) {
            worker.interrupt();
        }
    }

    /**
     * One HttpClient serves every reconnect. It has a 5 s connect timeout and the request has
     * none, so the stream can stay open indefinitely; the custom SSL context is applied when one
     * is given.
     */
    private void run() {
        HttpClient.Builder clientBuilder = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5));
        if (sslContext != null) {
            clientBuilder.sslContext(sslContext);
        }
        HttpClient client = clientBuilder.build();
        while (running) {
            try {
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).header("Accept", "text/event-stream");
                if (headerParams != null) {
                    headerParams.forEach(request::header);
                }
                HttpResponse<java.io.InputStream> response = client.send(request.GET().build(), HttpResponse.BodyHandlers.ofInputStream());
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.body(), StandardCharsets.UTF_8))) {
                    StringBuilder data = new StringBuilder();
                    String line;
                    // A blank line sends the buffered data and clears it; "data:" lines are joined
                    // with '\n' after leading whitespace is stripped, and all other fields are
                    // ignored. For example, "data: a", "data:b", "" gives handle("a\nb"). Data
                    // left unsent when the stream ends is dropped.
                    while (running && (line = reader.readLine()) != null) {
                        if (line.isEmpty()) {
                            if (!data.isEmpty()) {
                                eventHandler.handle(data.toString());
                                data.setLength(0);
                            }
                        } else if (line.startsWith("data:")) {
                            if (!data.isEmpty()) {
                                data.append('\n');
                            }
                            data.append(line.substring(5).stripLeading());
                        }
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // the server is away: try again after the sampling time
            }
            // Every pass, whether the stream ended or failed, waits the sampling time before
            // reconnecting; an interrupt here also ends the worker.
            try {
                Thread.sleep(reconnectSamplingTimeMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static class Builder {
        private String url;
        private Map<String, String> headerParams;
        private EventHandler eventHandler;
        private SSLContext sslContext;
        /**
         * Default delay between reconnect attempts, in milliseconds.
         */
        private long reconnectSamplingTimeMillis = 1000L;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headerParams(Map<String, String> headerParams) {
            this.headerParams = headerParams;
            return this;
        }

        public Builder eventHandler(EventHandler eventHandler) {
            this.eventHandler = eventHandler;
            return this;
        }

        public Builder sslContext(SSLContext sslContext) {
            this.sslContext = sslContext;
            return this;
        }

        public Builder reconnectSamplingTimeMillis(long reconnectSamplingTimeMillis) {
            this.reconnectSamplingTimeMillis = reconnectSamplingTimeMillis;
            return this;
        }

        /**
         * Sets the JDK's jdk.internal.httpclient.disableHostnameVerification property when asked to.
         */
        public Builder setDisableHostnameVerificationSystemProperty(boolean disable) {
            // The property is JVM-wide. Passing false leaves any earlier setting as it is.
            if (disable) {
                System.setProperty("jdk.internal.httpclient.disableHostnameVerification", "true");
            }
            return this;
        }

        public SSEClient build() {
            return new SSEClient(this);
        }
    }
}
