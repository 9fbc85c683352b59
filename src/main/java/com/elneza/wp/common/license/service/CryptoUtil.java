/*
 * Provides static helpers for license checks. One loads a public key from a certificate stored in
 * a keystore on the classpath. The other verifies a signature over given data with such a key and
 * a named algorithm.
 */
package com.elneza.wp.common.license.service;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Objects;

import org.springframework.util.ClassUtils;

/**
 * 证书签名校验与公钥读取
 */
public class CryptoUtil {

    private CryptoUtil() {
    }

    /**
     * 用公钥校验签名
     *
     * @param data      已签名的数据
     * @param algorithm 签名算法
     * @param publicKey 公钥
     * @param signature 签名
     * @return 签名是否正确
     */
    public static boolean verifySignature(byte[] data, String algorithm, PublicKey publicKey, byte[] signature)
            throws Exception {
        // Signature.getInstance throws for an unknown algorithm name, and initVerify must come
        // before update and verify.
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(publicKey);
        verifier.update(data);
        return verifier.verify(signature);
    }

    /**
     * 从类路径上的密钥库读取公钥
     *
     * @param keyStoreResource 密钥库资源
     * @param password         密钥库密码
     * @param storeType        密钥库类型
     * @param alias            别名
     * @return 公钥
     */
    public static PublicKey loadPublicKey(String keyStoreResource, char[] password, String storeType, String alias)
            throws Exception {
        // The resource is looked up through the default class loader, so the name is a classpath
        // path with no leading slash. Try-with-resources closes the stream.
        try (InputStream inputStream = ClassUtils.getDefaultClassLoader().getResourceAsStream(keyStoreResource)) {
            if (Objects.isNull(inputStream)) {
                throw new IllegalStateException(keyStoreResource + " not exist");
            }
            KeyStore keyStore = KeyStore.getInstance(storeType);
            keyStore.load(inputStream, password);
            // An alias that is not in the keystore gives a null certificate, which is raised as an
            // error instead of returning a null key.
            Certificate certificate = keyStore.getCertificate(alias);
            if (Objects.isNull(certificate)) {
                throw new IllegalStateException("no certificate " + alias + " in " + keyStoreResource);
            }
            return certificate.getPublicKey();
        }
    }
}
