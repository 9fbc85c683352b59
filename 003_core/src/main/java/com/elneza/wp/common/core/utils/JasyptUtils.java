package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import java.util.Objects;

import org.jasypt.util.text.AES256TextEncryptor;

public class JasyptUtils {

    public static AES256TextEncryptor textEncryptor;

    private static void buildEncryptor() {
        textEncryptor = new AES256TextEncryptor();
        textEncryptor.setPassword(SpringUtil.getProperty("jasypt.encryptor.password"));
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
