/*
 * Declares typed config reads, a keyed update, and a getter for the security-setting AES key.
 */
package com.elneza.wp.common.api.config;

public interface SysConfigApi {
    public <T> T  getConfig(Class<T> clz);
    public <T> T getConfigFromDb(Class<T> clz);
    public <T> T saveConfig(String key, T config);

    String getSecuritySettingAesKey();
}
