/*
 * Names the client certificate, key and keystore files, all kept under one relative cert/
 * directory.
 */
package com.elneza.wp.common.core.constant;

public interface MqttClientConstants {
    String CERT_PATH = "cert/";

    String CERT_ALIAS = "client";

    String KEY_FILE = "client.key";

    String CERT_FILE = "client.crt";

    String KEYSTORE_FILE = "client.keystore";

    String JKS_FILE = "client.jks";

    /**
     * Each full path is built from CERT_PATH, e.g. cert/client.crt.
     */
    String CERT_PATH_AND_FILE = CERT_PATH + CERT_FILE;

    String KEY_PATH_AND_FILE = CERT_PATH + KEY_FILE;

    String KEYSTORE_PATH_AND_FILE = CERT_PATH + KEYSTORE_FILE;

    String JKS_PATH_AND_FILE = CERT_PATH + JKS_FILE;

}
