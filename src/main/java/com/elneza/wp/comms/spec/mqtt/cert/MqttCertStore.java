package com.elneza.wp.comms.spec.mqtt.cert;

import com.elneza.wp.common.core.constant.MqttClientConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * The MQTT client certificate: a key pair with a self-signed certificate whose CN is the client id,
 * kept in a PKCS12 keystore (cert/client.keystore, alias "client") locked by the certificate
 * password. The pair is made with the JDK's keytool.
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MqttCertStore {

    /**
     * The client id the stored certificate was made for, or null when there is no store or the
     * password does not open it.
     */
    public static String findClientId(String certPassword) {
        try {
            X509Certificate certificate = getCertificate(load(certPassword));
            if (certificate == null) {
                return null;
            }
            for (Rdn rdn : new LdapName(certificate.getSubjectX500Principal().getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (Exception e) {
            log.debug("MQTT client certificate not readable: {}", e.getMessage());
        }
        return null;
    }

    /**
     * Replaces the store with a new key pair and certificate for this client id.
     */
    public static synchronized void save(String clientId, String certPassword) {
        try {
            File store = new File(MqttClientConstants.KEYSTORE_PATH_AND_FILE);
            Files.createDirectories(store.getAbsoluteFile().getParentFile().toPath());
            Files.deleteIfExists(store.toPath());
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(List.of(keytool, "-genkeypair", "-noprompt",
                    "-alias", MqttClientConstants.CERT_ALIAS, "-dname", "CN=" + clientId,
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", certPassword, "-keypass", certPassword))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes());
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                log.error("Create MQTT client certificate failed: {}", output);
            }
        } catch (Exception e) {
            log.error("Create MQTT client certificate failed: {}", e.getMessage());
        }
    }

    /**
     * Opens the store with the password; throws when it is missing or the password is wrong.
     */
    public static KeyStore load(String certPassword) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(MqttClientConstants.KEYSTORE_PATH_AND_FILE)) {
            keyStore.load(in, certPassword.toCharArray());
        }
        return keyStore;
    }

    public static X509Certificate getCertificate(KeyStore keyStore) throws Exception {
        return (X509Certificate) keyStore.getCertificate(MqttClientConstants.CERT_ALIAS);
    }
}
