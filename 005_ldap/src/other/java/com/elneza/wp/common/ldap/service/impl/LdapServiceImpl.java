/*
 * Authenticates a user name and password against an LDAP server whose connection settings come
 * from the system configuration. The settings and a connection template built from them are cached
 * together, and both are dropped when an LDAP update event arrives, so the next login rebuilds
 * them from the current settings. To authenticate, it searches for the entry whose user-name
 * attribute equals the given name, then binds as that entry with the password.
 */
package com.elneza.wp.common.ldap.service.impl;

import com.elneza.wp.common.api.sysconfig.SysConfigApi;
import com.elneza.wp.common.core.utils.StrUtils;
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
 * Service class to authenticate a user against the LDAP server
 *
 */
@Slf4j
@Service
public class LdapServiceImpl implements LdapService, ApplicationListener<LdapUpdatedEvent> {

    private static final String PROTOCOL = "ldap";

    private static final String PROTOCOL_SSL = "ldaps";

    protected final SysConfigApi sysConfigApi;

    private LdapTemplate cachedLdapTemplate;
    private LdapSetting cachedLdapSetting;

    protected LdapServiceImpl(SysConfigApi sysConfigApi) {
        this.sysConfigApi = sysConfigApi;
    }

    /**
     * Authenticate the user against the LDAP server
     */
    @Override
    public boolean authenticate(String userName, String password) {
        // An empty password is refused up front so it can never succeed as an anonymous bind.
        if (password == null || password.isEmpty()) {
            return false;
        }
        try {
            LdapTemplate ldapTemplate = getLdapTemplate();
            String userNameAttribute = "sAMAccountName";

            // This reads the configuration afresh instead of using the cached setting, so a
            // changed attribute name takes effect before the cache is cleared; a blank value keeps
            // sAMAccountName.
            LdapSetting ldapSetting = sysConfigApi.getConfig(LdapSetting.class);
            if (Objects.nonNull(ldapSetting) && StrUtils.isNotBlank(ldapSetting.getUserNameAttribute())) {
                userNameAttribute = ldapSetting.getUserNameAttribute();
            }

            // Partial results, such as referrals returned by the search, are ignored instead of
            // failing the login.
            ldapTemplate.setIgnorePartialResultException(true);

            EqualsFilter filter = new EqualsFilter(userNameAttribute, userName);
            // The empty base makes the search relative to the base DN set on the context source,
            // for example with the filter (sAMAccountName=jdoe).
            return ldapTemplate.authenticate("", filter.toString(), password);
        } catch (Exception e) {
            // Any failure, including a bad or absent setting while building the template, is
            // logged and ends as false.
            log.error(e.getMessage());
        }
        return false;
    }

    @NonNull
    private synchronized LdapTemplate getLdapTemplate() {
        // Synchronized, so concurrent first logins build only one template.
        if (cachedLdapTemplate == null) {
            cachedLdapTemplate = getLdapTemplate(getLdapSetting());
        }

        return cachedLdapTemplate;
    }

    @NonNull
    private synchronized LdapSetting getLdapSetting() {
        if (Objects.nonNull(cachedLdapSetting)) {
            return cachedLdapSetting;
        }

        cachedLdapSetting = sysConfigApi.getConfig(LdapSetting.class);
        return cachedLdapSetting;
    }

    public LdapTemplate getLdapTemplate(LdapSetting ldapSetting) {

        LdapContextSource contextSource = new LdapContextSource();

        contextSource.setCacheEnvironmentProperties(false);

        if (Objects.nonNull(ldapSetting.getUseSsl()) && ldapSetting.getUseSsl()) {
            contextSource.setUrl(PROTOCOL_SSL + "://" + ldapSetting.getHostname() + ":" + ldapSetting.getPort() + "/");
        } else {
            contextSource.setUrl(PROTOCOL + "://" + ldapSetting.getHostname() + ":" + ldapSetting.getPort() + "/");
        }
        contextSource.setBase(ldapSetting.getBaseDn());
        contextSource.setUserDn(ldapSetting.getUsername());
        contextSource.setPassword(ldapSetting.getPassword());

        // Every context this source opens binds with the configured service account's credentials.
        contextSource.setAuthenticationSource(new AuthenticationSource() {

            @Override
            public String getCredentials() {
                return ldapSetting.getPassword();
            }

            @Override
            public String getPrincipal() {
                return ldapSetting.getUsername();
            }
        });

        return new LdapTemplate(contextSource);
    }

    @Override
    public void onApplicationEvent(LdapUpdatedEvent event) {
        clearCache();
    }

    /**
     * Both caches are cleared under the same lock that builds them, so a rebuild never mixes old
     * and new settings.
     */
    private synchronized void clearCache() {
        cachedLdapSetting = null;
        cachedLdapTemplate = null;
        log.debug("Cleared all ldap caches");
    }
}
