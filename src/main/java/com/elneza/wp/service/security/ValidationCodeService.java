/*
 * Generates six-digit codes for forgotten-password recovery, caches each for ten minutes under a
 * key for its channel and address, and returns it to the caller.
 */
package com.elneza.wp.service.security;

import com.elneza.wp.common.core.utils.CacheUtils;

import java.security.SecureRandom;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * 验证码服务。
 */
@Component
@RequiredArgsConstructor
public class ValidationCodeService {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    public String generateSmsCode(String phoneNumber) {
        // 6位数字验证码
        String random = String.format("%06d", SECURE_RANDOM.nextInt(1000000));
        // 10 * 60 * 1000 ms is ten minutes; the separate sms_ and email_ prefixes keep a phone
        // number and an email address from sharing a key.
        CacheUtils.setCacheObject("sms_forgot_pwd:" + phoneNumber, random, 10 * 60 * 1000);
        return random;
    }

    public String generateEmailCode(String emailAddress) {
        // 6位数字验证码
        String random = String.format("%06d", SECURE_RANDOM.nextInt(1000000));
        CacheUtils.setCacheObject("email_forgot_pwd:" + emailAddress, random, 10 * 60 * 1000);
        return random;
    }

}
