/*
 * Keeps one shared connection info, which initConnectionInfo must set before
 * getMqttConnectionOptions runs, since that method takes the key store password from it.
 * getMqttConnectionOptions builds an SSLContext from the reported server certificates and the
 * stored key store, and wraps it in MQTT v5 options with a name check. A caller then creates a
 * client, connects it with those options and ends with disconnect.
 */
package com.elneza.wp.comms.spec.mqtt.util;

import com.elneza.wp.comms.spec.mqtt.cert.MqttCertStore;
import com.elneza.wp.comms.spec.mqtt.model.MqttClientConnectionInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence;
import org.eclipse.paho.mqttv5.common.MqttException;

/**
 * Connects to a card's MQTT broker over TLS: this program shows its client certificate (see
 * MqttCertStore) and trusts only the server certificate the card reported, issued for the reported
 * server name.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MqttConnectUtils {

    /**
     * Shared by all threads; null until initConnectionInfo runs, and each call replaces the
     * previous value.
     */
    private static volatile MqttClientConnectionInfo mqttClientConnectionInfo;

    public static void initConnectionInfo(String clientId, String certPassword) {
        mqttClientConnectionInfo = new MqttClientConnectionInfo(clientId, certPassword);
    }

    public static MqttClientConnectionInfo getMqttClientConnectionInfo() {
        return mqttClientConnectionInfo;
    }

    public static MqttConnectionOptions getMqttConnectionOptions(String serverName, String serverCertificate) throws Exception {
        // Read once, so the store load and the key password below use the same info; a null here
        // throws at the key manager step.
        MqttClientConnectionInfo info = mqttClientConnectionInfo;
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, which must happen before entries can be set.
        trustStore.load(null, null);
        Collection<? extends Certificate> serverCerts = CertificateFactory.getInstance("X.509")
                .generateCertificates(new ByteArrayInputStream(serverCertificate.getBytes(StandardCharsets.US_ASCII)));
        int i = 0;
        // Every certificate in the PEM text is trusted under its own alias; a chain of two gives
        // server0 and server1.
        for (Certificate certificate : serverCerts) {
            trustStore.setCertificateEntry("server" + i++, certificate);
        }
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password opens the store and unlocks its private key.
        keyManagerFactory.init(MqttCertStore.load(info.getCertPassword()), info.getCertPassword().toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        MqttConnectionOptions options = new MqttConnectionOptions();
        options.setCleanStart(true);
        // The client does not reconnect by itself and asks for a fresh session, so a dropped link
        // needs a new connect call.
        options.setAutomaticReconnect(false);
        options.setSocketFactory(sslContext.getSocketFactory());
        // The broker is reached by IP, so its certificate is checked against the reported name.
        options.setHttpsHostnameVerificationEnabled(true);
        options.setSSLHostnameVerifier((host, session) -> {
            try {
                X509Certificate peer = (X509Certificate) session.getPeerCertificates()[0];
                return serverName == null || hasName(peer, serverName);
            } catch (Exception e) {
                return false;
            }
        });
        return options;
    }

    private static boolean hasName(X509Certificate certificate, String name) throws Exception {
        // Each alternative name is a pair of type and value, and the value at index 1 is compared
        // to the name ignoring case; with no match, the subject's distinguished name is searched
        // for CN= followed by the name.
        Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
        if (altNames != null) {
            for (List<?> altName : altNames) {
                if (name.equalsIgnoreCase(String.valueOf(altName.get(1)))) {
                    return true;
                }
            }
        }
        return certificate.getSubjectX500Principal().getName().contains("CN=" + name);
    }

    public static MqttAsyncClient createMqttAsyncClient(String clientId, String ip, int port, MqttCallback callback) throws MqttException {
        // Pending message state is kept only in memory, so it is lost when the process ends.
        MqttAsyncClient client = new MqttAsyncClient("ssl://" + ip + ":" + port, clientId, new MemoryPersistence());
        client.setCallback(callback);
        return client;
    }

    public static IMqttToken connect(MqttAsyncClient client, MqttConnectionOptions options) throws MqttException {
        return client.connect(options);
    }

    public static void disconnect(MqttAsyncClient client) throws MqttException {
        try {
            if (client.isConnected()) {
                // Waits at most 3000 ms for the disconnect; close in the finally block runs even
                // when the disconnect throws or was skipped.
                client.disconnect().waitForCompletion(3000);
            }
        } finally {
            client.close();
        }
    }
}
