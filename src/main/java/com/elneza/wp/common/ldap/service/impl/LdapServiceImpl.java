/*
 * Checks a user name and password against an LDAP directory whose connection settings come from
 * SysConfigApi. authenticate asks getLdapTemplate for a template, which is built once from the
 * setting that getLdapSetting reads and is then reused. Both cached fields are shared under the
 * instance lock. An LdapUpdatedEvent reaches clearCache through onApplicationEvent and
 * onLdapUpdated and drops both caches, so the next authenticate reads the setting again and builds
 * a fresh template.
 */
package com.elneza.wp.common.ldap.service.impl;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.ldap.event.LdapUpdatedEvent;
import com.elneza.wp.common.ldap.properties.LdapSetting;
import com.elneza.wp.common.ldap.service.LdapService;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.lang.NonNull;
import org.springframework.ldap.core.AuthenticationSource;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.stereotype.Service;

/**
 * 基础ldap 服务实现
 */
@Slf4j
@Service
public class LdapServiceImpl implements LdapService , ApplicationListener<LdapUpdatedEvent> {

    private static final String PROTOCOL = "ldap";

    private static final String PROTOCOL_SSL = "ldaps";

    protected final SysConfigApi sysConfigApi;

    /**
     * Ldap 模板，用来获取数据的
     */

    private LdapTemplate cachedLdapTemplate;

    /**
     * Ldap 设置
     */
    private LdapSetting cachedLdapSetting;

    /**
     *
     * @param sysConfigApi 读取ldap 设置
     */
    protected LdapServiceImpl(SysConfigApi sysConfigApi) {
        this.sysConfigApi = sysConfigApi;
    }


    /**
     * 登录验证
     *
     * @param userName 用户名称
     * @param password 密码
     * @return 是否通过验证
     */
    @Override
    public boolean authenticate(String userName, String password) {
        // A null or empty password returns false before any directory call, so it never reaches a
        // bind where LDAP could treat it as an unauthenticated login.
        if (password == null || password.isEmpty()) {
            return false;
        }
        try {
            LdapTemplate ldapTemplate = getLdapTemplate();
            String attributeName = "sAMAccountName";
            // The user attribute comes from a fresh getConfig call each time, not from the cached
            // setting; a null setting or a blank attribute keeps sAMAccountName.
            LdapSetting setting = sysConfigApi.getConfig(LdapSetting.class);
            if(Objects.nonNull(setting) && StringUtil.isNotBlank(setting.getUserNameAttribute())){
                attributeName = setting.getUserNameAttribute();
            }
            // Spring LDAP then skips the PartialResultException that directories can raise when a
            // search returns referrals.
            ldapTemplate.setIgnorePartialResultException(true);
            // EqualsFilter escapes the user name. The search runs from the context base, because
            // the relative base is empty, and Spring then binds as the matched entry with the
            // given password. The catch logs any failure, including a missing setting, and the
            // method returns false.
            return ldapTemplate.authenticate("", (new EqualsFilter(attributeName, userName)).toString(), password);
        } catch (Exception e) {
            log.error(e.getMessage());
        }
        return false;
    }

    /**
     * 获取Ldap模板
     *
     * @return LDAP模板
     */
    @NonNull
    private synchronized LdapTemplate getLdapTemplate() {
        // Built once and kept until clearCache. Because this method is synchronized on the same
        // monitor as clearCache, a rebuild cannot interleave with a reset.
        if (cachedLdapTemplate == null) {
            cachedLdapTemplate = createLdapTemplate(getLdapSetting());
        }
        return cachedLdapTemplate;
    }


    /**
     * 读取LDAP 设置
     *
     * @return 配置
     */
    @NonNull
    private synchronized LdapSetting getLdapSetting() {
        if (Objects.nonNull(cachedLdapSetting)) {
            return cachedLdapSetting;
        }

        // May store null if no setting exists; createLdapTemplate then throws on it, and
        // authenticate returns false.
        this.cachedLdapSetting = sysConfigApi.getConfig(LdapSetting.class);
        return this.cachedLdapSetting;
    }

    /**
     * 构建Ldap 模板
     *
     * @param setting 配置参数
     * @return Ldap模板
     */
    public LdapTemplate createLdapTemplate(LdapSetting setting) {
        LdapContextSource contextSource = new LdapContextSource();
        // Environment properties are not cached, so they are assembled when contexts are requested
        // rather than fixed once.
        contextSource.setCacheEnvironmentProperties(false);
        if (Objects.nonNull(setting.getUseSsl()) && setting.getUseSsl()) {
            contextSource.setUrl(PROTOCOL_SSL + "://" + setting.getHostname() + ":" + setting.getPort() + "/");
        } else {
            contextSource.setUrl(PROTOCOL + "://" + setting.getHostname() + ":" + setting.getPort() + "/");
        }
        contextSource.setBase(setting.getBaseDn());
        contextSource.setUserDn(setting.getUsername());
        contextSource.setPassword(setting.getPassword());
        // The source hands out the service account name and password from the captured setting.
        // Spring uses them for the search bind before it binds as the user.
        contextSource.setAuthenticationSource(new AuthenticationSource() {
            @Override
            public String getCredentials() {
                return setting.getPassword();
            }

            @Override
            public String getPrincipal() {
                return setting.getUsername();
            }
        });
        return new LdapTemplate(contextSource);
    }

    /**
     * 处理 配置更新 事件
     *
     * @param event event
     */
    public void onLdapUpdated(LdapUpdatedEvent event) {
        // Only clears the caches; the event content is not read.
        clearCache();
    }

    /**
     * 清空缓存
     */
    private synchronized void clearCache() {
        cachedLdapSetting = null;
        cachedLdapTemplate = null;
        log.debug("Cleared all ldap caches");
    }

    /**
     * 处理 事件
     *
     * @param event event
     */
    @Override
    public void onApplicationEvent(LdapUpdatedEvent event) {
        this.onLdapUpdated(event);
    }

}
