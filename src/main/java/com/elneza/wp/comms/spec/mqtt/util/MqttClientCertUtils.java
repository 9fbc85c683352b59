/*
 * Reads the client certificate from MqttCertStore with the given password and turns its DER bytes
 * into PEM text, logging and returning null on any exception.
 */
package com.elneza.wp.comms.spec.mqtt.util;

import com.elneza.wp.comms.spec.mqtt.cert.MqttCertStore;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Base64;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MqttClientCertUtils {

    /**
     * The client certificate in PEM form, as the card takes it on upload; null when the store
     * cannot be read.
     */
    public static String getCertificateContent(String certPassword) {
        try {
            X509Certificate certificate = MqttCertStore.getCertificate(MqttCertStore.load(certPassword));
            if (certificate == null) {
                return null;
            }
            // The MIME encoder breaks the Base64 text into 64-character lines joined by \n, as PEM
            // expects; for example a 900-byte certificate gives 1200 characters, so 18 full lines
            // and one of 48.
            Base64.Encoder encoder = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
            return "-----BEGIN CERTIFICATE-----\n" + encoder.encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (Exception e) {
            log.error("Read MQTT client certificate error: {}", e.getMessage());
            return null;
        }
    }
}
