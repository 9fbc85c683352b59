/*
 * Builds SSE clients and a shared HTTP client, both using one lazily created default SSL context
 * held in a static field.
 */
package com.elneza.wp.tray.sse;

import com.elneza.wp.tray.AppUtils;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Collections;

import javax.net.ssl.SSLContext;

import org.apache.http.ssl.SSLContexts;

public class HttpClientFactory {
    private static SSLContext sslContext;
    private static HttpClient client;

    /**
     * Each call builds a new SSE client that sends the language code as a Content-Language header
     * and uses a 500 ms reconnect sampling time.
     */
    public static SSEClient create(String baseUrl, EventHandler eventHandler) {
        return SSEClient.builder()
                         .url(baseUrl)
                         .headerParams(
                                 Collections.singletonMap(
                                         "Content-Language",
                                         AppUtils.getLangCode()
                                 )
                         )
                         .eventHandler(eventHandler)
                         .sslContext(getSslContext())
                         .reconnectSamplingTimeMillis(500L)
                         .setDisableHostnameVerificationSystemProperty(false)
                         .build();
    }

    public static HttpClient getHttpClient() {
        // Created on first use and reused afterwards; connection attempts time out after five
        // seconds.
        if (client == null) {
            client = HttpClient.newBuilder()
                               .connectTimeout(Duration.ofSeconds(5))
                               .sslContext(getSslContext())
                               .build();
        }
        return client;
    }

    public static SSLContext getSslContext() {
        if (sslContext == null) {
            try {
                sslContext = SSLContexts.createDefault();
            } catch (Exception e) {
                // On failure the trace is printed and null is returned; the field stays null, so
                // the next call tries again.
                e.printStackTrace();
            }
        }
        return sslContext;
    }
}
