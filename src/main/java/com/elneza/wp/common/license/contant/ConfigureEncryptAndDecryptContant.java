package com.elneza.wp.common.license.contant;

/**
 * 常量.
 */
public class ConfigureEncryptAndDecryptContant {

    /**
     * AES加密算法.
     */
    public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * RSA加密算法.
     */
    public static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";

    public static final int ITERATION_COUNT = 65536;
    public static final int KEY_LENGTH = 256;
    public static final int KEY_BYTE_LENGTH = 4;
    public static final String AES = "AES";

    /**
     * Opened with the decrypted caPassword. The RECEIVE_RALIAS entry must hold the public key that
     * verifies licenses.
     */
    public static final String RECEIVER_KEY_STORE = "receiver_keystore.jks"; // Keystore for the receiver has public key
    public static final String STORETYPE = "JKS"; // Keystore type
    public static final String RECEIVE_RALIAS = "receiverKeyPair"; // Alias for the private and public keys

    /**
     * Must match the algorithm that signed the license, or verification returns false.
     */
    public static final String SIGNING_ALGORITHM = "SHA256withRSA"; // Algorithm to use for signing
}
