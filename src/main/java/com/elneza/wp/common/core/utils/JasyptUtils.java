/*
 * Encrypts and decrypts text through one shared Jasypt AES-256 encryptor, created lazily on first
 * use with the Spring property jasypt.encryptor.password as its password.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import java.util.Objects;

import org.jasypt.util.text.AES256TextEncryptor;

public class JasyptUtils {

    public static volatile AES256TextEncryptor textEncryptor;

    private static synchronized void buildEncryptor() {
        // Rechecked under the lock so concurrent first callers build just one encryptor.
        if (Objects.isNull(textEncryptor)) {
            AES256TextEncryptor encryptor = new AES256TextEncryptor();
            encryptor.setPassword(SpringUtil.getProperty("jasypt.encryptor.password"));
            // Assigned only after the password is set, so callers never see an unconfigured
            // encryptor.
            textEncryptor = encryptor;
        }
    }

    public static String encrypt(String content) {
        if (Objects.isNull(textEncryptor)) {
            buildEncryptor();
        }
        return textEncryptor.encrypt(content);
    }

    public static String decrypt(String secretContent) {
        if (Objects.isNull(textEncryptor)) {
            buildEncryptor();
        }
        return textEncryptor.decrypt(secretContent);
    }
}
