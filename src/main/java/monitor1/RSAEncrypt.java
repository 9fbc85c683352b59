package monitor1;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import cn.hutool.core.io.IoUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;

/**
 * Decrypts the RSA-encrypted connect string of an IoT configuration file. The private key is
 * read from the classpath resource PRIVATE_KEY (Base64 PKCS#8). The key is not part of the
 * source tree; without it decryption throws and the caller's error path applies.
 */
public class RSAEncrypt {

    public static final String PRIVATE_KEY = "/rsa/private.key";

    /**
     * @param encrypted the Base64 cipher text
     * @return the plain connect string
     * @throws IllegalStateException when the private key is not present
     */
    public String rsa_descrypt(String encrypted) {
        String privateKey = readKey();
        RSA rsa = new RSA(privateKey, null);
        return rsa.decryptStr(encrypted, KeyType.PrivateKey, StandardCharsets.UTF_8);
    }

    private static String readKey() {
        InputStream in = RSAEncrypt.class.getResourceAsStream(PRIVATE_KEY);
        if (in == null) {
            throw new IllegalStateException("RSA private key not found: " + PRIVATE_KEY);
        }
        try {
            return IoUtil.read(in, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        } finally {
            IoUtil.close(in);
        }
    }
}
