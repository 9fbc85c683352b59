/*
 * Chooses, once at startup, which keystore the embedded Undertow server uses, then applies the
 * matching SSL and HTTP/2 settings to the server factory. determineSslConfig tries candidates in
 * this order: the configured server.ssl.key-store, then server.jks on the classpath, then
 * cert/server.jks under the current path. The first one that exists wins. The result is stored in
 * resolvedKeyStorePath, sslEnabled and isDefault, which customize and getSsl read later. If
 * nothing is found, SSL and HTTP/2 are both switched off.
 */
package com.elneza.wp.web.config;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.elneza.wp.common.core.utils.file.FileUtils;

import jakarta.annotation.PostConstruct;

import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.Http2;
import org.springframework.boot.web.server.Ssl;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class DynamicSslConfig implements WebServerFactoryCustomizer<UndertowServletWebServerFactory> {

    private final Environment env;
    private final ResourceLoader resourceLoader;

    // 动态决定的keystore位置（最终使用哪个keystore）
    private String resolvedKeyStorePath;
    /**
     * True only when one of the probed keystores exists; customize checks it together with
     * resolvedKeyStorePath.
     */
    private boolean sslEnabled;

    // 是否是默认证书标志
    private boolean isDefault;

    // 配置属性
    @Value("${server.http2.enabled}")
    private Boolean enabledHttp2;

    /**
     * Used for both the keystore and truststore password whenever a built-in keystore (classpath
     * or cert folder) is chosen, in place of the server.ssl passwords.
     */
    @Value("${default-store-password}")
    private String defaultStorePassword;

    public DynamicSslConfig(Environment env, ResourceLoader resourceLoader) {
        this.env = env;
        this.resourceLoader = resourceLoader;
    }

    /**
     * Any failure from the loader is logged at debug level and treated as absent, so a bad
     * location only moves the search on to the next candidate.
     */
    private boolean resourceExists(String location) {
        try {
            Resource resource = resourceLoader.getResource(location);
            return resource.exists();
        } catch (Exception e) {
            log.debug("Failed to check resource existence: {}, {}", location, ExceptionUtil.getRootCauseMessage(e));
            return false;
        }
    }

    @PostConstruct
    public void determineSslConfig() {
        log.info("ssl config check start.");
        // 1. 检查用户配置的路径
        String configuredKeyStore = env.getProperty("server.ssl.key-store");
        if (configuredKeyStore != null) {
            // 规整路径格式
            if (!configuredKeyStore.contains("file:") && !configuredKeyStore.contains("classpath:")) {
                configuredKeyStore = "file:" + configuredKeyStore;
            }
            if (resourceExists(configuredKeyStore)) {
                resolvedKeyStorePath = configuredKeyStore;
                sslEnabled = true;
                isDefault = false;
                log.info("Using configured keystore: {}", configuredKeyStore);
                return;
            } else {
                // 如果配置了文件但找不到，输出警告
                if (configuredKeyStore.contains("file:")) {
                    log.warn("Configured keystore not found: {}", configuredKeyStore);
                }
            }
        }

        // 2. 检查classpath下的默认server.jks（isDefault=true）
        String defaultClasspathKeystore = "classpath:server.jks";

        if (resourceExists(defaultClasspathKeystore)) {
            resolvedKeyStorePath = defaultClasspathKeystore;
            sslEnabled = true;
            isDefault = true;
            log.info("Using default classpath keystore: {}", defaultClasspathKeystore);
            return;
        }

        // 3. 尝试当前目录下的 cert/server.jks（isDefault=true）
        log.info("Trying fallback file system path for server.jks...");
        // Resolved against FileUtils.getCurrentPath(), so with a current path of /opt/app the
        // candidate is file:/opt/app/cert/server.jks.
        String fallbackFilePath = Paths.get(FileUtils.getCurrentPath(), "cert", "server.jks").toString();
        String fallbackFileUrl = "file:" + fallbackFilePath;

        if (resourceExists(fallbackFileUrl)) {
            resolvedKeyStorePath = fallbackFileUrl;
            sslEnabled = true;
            isDefault = true;
            log.info("Using fallback file keystore: {}", fallbackFileUrl);
            return;
        }

        // 4. 如果就没有找到任何可用的 keystore，则不启用 SSL（isDefault=false）
        log.info("no default keystore jks found. disable ssl and http2");
        // Cleared explicitly so that customize takes its disabled branch.
        sslEnabled = false;
        isDefault = false;
        resolvedKeyStorePath = null;
    }

    @Override
    public void customize(UndertowServletWebServerFactory factory) {
        Ssl ssl = new Ssl();
        boolean finalEnabledHttp2 = false;
        // Both checks must hold. Otherwise an Ssl with enabled=false is set on the factory,
        // replacing any server.ssl settings, and HTTP/2 stays forced off whatever
        // server.http2.enabled says.
        if (sslEnabled && resolvedKeyStorePath != null) {
            ssl = getSsl();
            finalEnabledHttp2 = enabledHttp2;
        } else {
            ssl.setEnabled(false);
        }
        factory.setSsl(ssl);
        Http2 http2 = new Http2();
        http2.setEnabled(finalEnabledHttp2);
        factory.setHttp2(http2);
    }

    /**
     * Builds enabled SSL settings from resolvedKeyStorePath and the server.ssl properties;
     * key-store-type defaults to JKS, and trust-store-type defaults to the key-store type.
     */
    private Ssl getSsl() {
        Ssl ssl = new Ssl();

        // 从配置中读取密码信息，默认证书使用默认的固定密码。
        String keyStorePassword = env.getProperty("server.ssl.key-store-password");
        String keyStoreType = env.getProperty("server.ssl.key-store-type", "JKS");
        String trustStoreType = env.getProperty("server.ssl.trust-store-type", keyStoreType);

        ssl.setKeyStore(resolvedKeyStorePath);
        ssl.setKeyStoreType(keyStoreType);

        // Built-in keystores ignore server.ssl.key-store-password and use defaultStorePassword
        // instead.
        if (isDefault) {
            ssl.setKeyStorePassword(defaultStorePassword);
        } else {
            ssl.setKeyStorePassword(keyStorePassword); // 若未配置也只能空
        }

        String trustStore = env.getProperty("server.ssl.trust-store");
        String trustStorePassword = env.getProperty("server.ssl.trust-store-password");


        ssl.setTrustStore(trustStore);
        ssl.setTrustStoreType(trustStoreType);
        if (isDefault) {
            ssl.setTrustStorePassword(defaultStorePassword);
        } else {
            ssl.setTrustStorePassword(trustStorePassword);
        }
        ssl.setEnabled(true);
        return ssl;
    }
}
