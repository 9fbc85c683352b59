/*
 * Forwards encode and matches to one delegating encoder that Spring's factory builds when the
 * object is created.
 */
package com.elneza.wp.common.security.core.encoder;

import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * 密码编码器
 * <p>
 * 存储格式为带算法前缀的散列，如 {bcrypt}$2a$...；新密码以 bcrypt 编码，校验时按前缀选择算法。
 */
public class PasswordEncoderImpl implements PasswordEncoder {

    /**
     * A stored hash with no recognized {id} prefix makes matches throw IllegalArgumentException
     * instead of returning false.
     */
    private final PasswordEncoder delegate = PasswordEncoderFactories.createDelegatingPasswordEncoder();

    @Override
    public String encode(CharSequence rawPassword) {
        return delegate.encode(rawPassword);
    }

    @Override
    public boolean matches(CharSequence rawPassword, String encodedPassword) {
        return delegate.matches(rawPassword, encodedPassword);
    }
}
