/*
 * Holds license settings that get() fetches through the SysConfigApi bean found by SpringUtil,
 * with a new lookup on every call. The load code reads caPassword and aesPassword from it.
 */
package com.elneza.wp.common.license.config;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.api.sysconfig.SysConfigApi;

/**
 * license许可证配置.
 *
 */
public class LicenseConfigSetting {

    /**
     * 免费设备数.
     */
    public Long freeDevicesNumber = 100L;

    /**
     * aes密钥密码的sha256.
     */
    public String aesKeyPasswordSha256;

    public String caPassword;

    public String aesPassword;

    public static LicenseConfigSetting get() {
        return SpringUtil.getBean(SysConfigApi.class).getConfig(LicenseConfigSetting.class);
    }
}
