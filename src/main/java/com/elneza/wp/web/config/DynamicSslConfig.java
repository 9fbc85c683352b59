/*
 * Decides, while the web server is being built, whether Undertow serves TLS and HTTP/2, using the
 * setting supplied by WebServerTlsSettingResolver. customize first calls applySslSetting, which
 * picks a keystore (the configured one, then classpath:server.jks, then cert/server.jks under the
 * current path) and records the choice in instance fields. buildSsl and resolvePassword read those
 * fields, so they give correct results only after applySslSetting has run. When no keystore is
 * found, SSL and HTTP/2 are both switched off. Stored passwords are decrypted with AesUtils,
 * except with a default certificate, which uses the default-store-password property instead.
 */
package com.elneza.wp.web.config;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.elneza.wp.bean.po.sysconfig.WebServerTlsSetting;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;

import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.Http2;
import org.springframework.boot.web.server.Ssl;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

/**
 * 动态SSL配置 - 基于当前生效的 TLS 配置动态配置SSL
 */
@Slf4j
@Component
@DependsOn("flywayConfig")
public class DynamicSslConfig implements WebServerFactoryCustomizer<UndertowServletWebServerFactory> {

    private final ResourceLoader resourceLoader;

    private final WebServerTlsSettingResolver tlsSettingResolver;

    /**
     * Keystore location chosen by applySslSetting, or null when no candidate exists; buildSsl
     * passes it on to Spring's Ssl as is.
     */
    private String resolvedKeyStorePath;

    /**
     * Falls back to the keystore location when the configured trust store cannot be found, so a
     * single JKS can serve as both.
     */
    private String resolvedTrustStorePath;

    private boolean sslEnabled;

    /**
     * True when a built-in keystore was chosen or the setting asks for the default certificate;
     * resolvePassword then ignores the stored passwords.
     */
    private boolean isDefault;

    private boolean http2Enabled;

    @Value("${default-store-password}")
    private String defaultStorePassword;

    public DynamicSslConfig(ResourceLoader resourceLoader,
                            WebServerTlsSettingResolver tlsSettingResolver) {
        this.resourceLoader = resourceLoader;
        this.tlsSettingResolver = tlsSettingResolver;
    }


    /**
     * Any exception from the lookup is logged at debug level and treated as absent, so
     * applySslSetting moves on to the next candidate instead of failing startup.
     */
    private boolean resourceExists(String location) {
        try {
            return resourceLoader.getResource(location).exists();
        } catch (Exception e) {
            log.debug("Failed to check resource existence: {}, {}", location,
                    ExceptionUtil.getRootCauseMessage(e));
            return false;
        }
    }

    private void applySslSetting(WebServerTlsSetting webServerTlsSetting) {
        log.info("ssl config check start.");
        // HTTP/2 needs both flags to be true, and a null flag counts as false.
        http2Enabled = Boolean.TRUE.equals(webServerTlsSetting.getHttp2Enabled()) && Boolean.TRUE.equals(webServerTlsSetting.getSslEnabled());
        String normalizedKeyStore = normalizeLocation(webServerTlsSetting.getKeyStore());
        String normalizedTrustStore = normalizeLocation(webServerTlsSetting.getTrustStore());

        if (resourceExists(normalizedKeyStore)) {
            resolvedKeyStorePath = normalizedKeyStore;
            resolvedTrustStorePath = resourceExists(normalizedTrustStore) ? normalizedTrustStore : normalizedKeyStore;
            sslEnabled = Boolean.TRUE.equals(webServerTlsSetting.getSslEnabled());
            isDefault = Boolean.TRUE.equals(webServerTlsSetting.getUseDefaultCert());
            log.info("Using configured keystore: {}", normalizedKeyStore);
            return;
        } else if (StringUtil.isNotBlank(normalizedKeyStore) && normalizedKeyStore.startsWith("file:")) {
            log.warn("Configured keystore not found: {}", normalizedKeyStore);
        }

        // From here on isDefault is forced true, so resolvePassword returns the
        // default-store-password property instead of the stored passwords.
        String defaultKeyStore = "classpath:server.jks";
        if (resourceExists(defaultKeyStore)) {
            resolvedKeyStorePath = defaultKeyStore;
            resolvedTrustStorePath = defaultKeyStore;
            sslEnabled = Boolean.TRUE.equals(webServerTlsSetting.getSslEnabled());
            isDefault = true;
            log.info("Using default classpath keystore: {}", defaultKeyStore);
            return;
        }

        log.info("Trying fallback file system path for server.jks...");
        // Example: with a current path of /opt/app, this checks file:/opt/app/cert/server.jks.
        String fallbackFilePath = "file:" + Paths.get(FileUtils.getCurrentPath(), "cert", "server.jks").toString();
        if (resourceExists(fallbackFilePath)) {
            resolvedKeyStorePath = fallbackFilePath;
            resolvedTrustStorePath = fallbackFilePath;
            sslEnabled = Boolean.TRUE.equals(webServerTlsSetting.getSslEnabled());
            isDefault = true;
            log.info("Using fallback file keystore: {}", fallbackFilePath);
            return;
        }

        log.info("no default keystore jks found. disable ssl and http2");
        sslEnabled = false;
        http2Enabled = false;
        isDefault = false;
        resolvedKeyStorePath = null;
        resolvedTrustStorePath = null;
    }

    @Override
    public void customize(UndertowServletWebServerFactory factory) {
        // The setting is fetched again on each call, and applySslSetting overwrites every field on
        // each of its paths, so nothing from a previous call carries over.
        WebServerTlsSetting webServerTlsSetting = tlsSettingResolver.getEffectiveSetting();
        applySslSetting(webServerTlsSetting);

        Ssl ssl = new Ssl();
        boolean enableHttp2 = false;
        // A disabled Ssl is still set on the factory when no keystore was found, so
        // WebConfigYamlManager always finds an Ssl object and reads its enabled flag. HTTP/2 is
        // only turned on together with SSL.
        if (sslEnabled && resolvedKeyStorePath != null) {
            ssl = buildSsl(webServerTlsSetting);
            enableHttp2 = http2Enabled;
        } else {
            ssl.setEnabled(false);
        }

        factory.setSsl(ssl);

        Http2 http2 = new Http2();
        http2.setEnabled(enableHttp2);
        factory.setHttp2(http2);
    }

    private Ssl buildSsl(WebServerTlsSetting webServerTlsSetting) {
        Ssl ssl = new Ssl();
        // A blank key store type becomes JKS, and a blank trust store type follows the key store
        // type; for example, PKCS12 with no trust type gives PKCS12 for both.
        String keyStoreType = StringUtil.isBlank(webServerTlsSetting.getKeyStoreType()) ? "JKS" : webServerTlsSetting.getKeyStoreType();
        String trustStoreType = StringUtil.isBlank(webServerTlsSetting.getTrustStoreType()) ? keyStoreType : webServerTlsSetting.getTrustStoreType();
        ssl.setKeyStore(resolvedKeyStorePath);
        ssl.setKeyStoreType(keyStoreType);
        ssl.setKeyStorePassword(resolvePassword(webServerTlsSetting.getKeyStorePassword()));
        ssl.setTrustStore(resolvedTrustStorePath);
        ssl.setTrustStoreType(trustStoreType);
        ssl.setTrustStorePassword(resolvePassword(webServerTlsSetting.getTrustStorePassword()));
        ssl.setEnabled(true);
        return ssl;
    }

    private String resolvePassword(String configuredPassword) {
        if (isDefault) {
            return defaultStorePassword;
        }
        // Blank values are returned unchanged, without any decryption attempt.
        if (StringUtil.isBlank(configuredPassword)) {
            return configuredPassword;
        }
        // Accepts both the bare ciphertext that WebServerTlsSettingResolver stores and an ENC(...)
        // wrapped value; ENC(abc) is decrypted as abc.
        String encryptedPassword = stripEncWrapper(configuredPassword);
        return AesUtils.decrypt(encryptedPassword);
    }

    private String normalizeLocation(String location) {
        if (StringUtil.isBlank(location)) {
            return location;
        }
        // Uses contains rather than startsWith, so a value with either prefix anywhere in it is
        // kept. A bare path such as /srv/certs/a.jks becomes file:/srv/certs/a.jks.
        if (location.contains("file:") || location.contains("classpath:")) {
            return location;
        }
        return "file:" + location;
    }

    private String stripEncWrapper(String value) {
        if (StringUtil.isBlank(value)) {
            return value;
        }
        if (value.startsWith("ENC(") && value.endsWith(")")) {
            return value.substring(4, value.length() - 1);
        }
        return value;
    }
}
