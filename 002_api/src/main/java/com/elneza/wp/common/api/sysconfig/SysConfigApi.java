/*
 * Declares typed config reads, a keyed update, and a getter for the security-setting AES key.
 */
package com.elneza.wp.common.api.sysconfig;

public interface SysConfigApi {
    public <T> T  getConfig(Class<T> clz);
    public <T> T getConfigFromDB(Class<T> clz);
    public <T> T updateConfig(String key, T clz);

    String getSecuritySettingAesKey();
}
