package com.elneza.wp.common.ldap.properties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * LDAP 设置，保存在系统配置中（配置名为类名）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LdapSetting {

    /**
     * 是否启用 LDAP 登录
     */
    private Boolean enabled;

    /**
     * 服务器地址
     */
    private String hostname;

    /**
     * 服务器端口
     */
    private Integer port;

    /**
     * 是否使用 ldaps
     */
    private Boolean useSsl;

    /**
     * 搜索的根 DN
     */
    private String baseDn;

    /**
     * 绑定用户 DN
     */
    private String username;

    /**
     * 绑定用户密码
     */
    private String password;

    /**
     * 用户名属性，为空时使用 sAMAccountName
     */
    private String userNameAttribute;
}
