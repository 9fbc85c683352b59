/*
 * Encrypts and decrypts strings with AesUtils, always using the AES key from the system security
 * settings, so text encrypted here decrypts with the same configured key. The methods are static
 * and the class cannot be instantiated.
 */
package com.elneza.wp.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.utils.AesUtils;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class EncryptionUtils {

    /**
     * 加密，传入待加密字符串，返回加密后字符串，密钥取自系统安全设置，结合AesUtils的加密函数使用
     *
     * @param content 待加密字符串
     * @return 加密后字符串
     */
    public static String encrypt(String content) {
        // The service and key are fetched again on every call rather than kept in a field, so a
        // Spring context must already be available.
        SysConfigApi sysConfigService = SpringUtil.getBean(SysConfigApi.class);
        String keyStr = sysConfigService.getSecuritySettingAesKey();
        return AesUtils.encode(keyStr, content);
    }

    /**
     * 解密，传入待解密字符串，返回原字符串，密钥取自系统安全设置，结合AesUtils的解密函数使用
     *
     * @param content 待解密字符串
     * @return 解密后字符串
     */
    public static String decrypt(String content) {
        SysConfigApi sysConfigService = SpringUtil.getBean(SysConfigApi.class);
        String keyStr = sysConfigService.getSecuritySettingAesKey();
        return AesUtils.decode(keyStr, content);
    }
}
