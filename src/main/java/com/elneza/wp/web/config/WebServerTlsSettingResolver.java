/*
 * Produces the TLS setting that DynamicSslConfig applies when building the web server. A setting
 * stored in the database is used whenever present, and its blank fields are filled only in memory.
 * Without one, a bootstrap setting comes from the server.ssl or server.http2 nodes of the legacy
 * webconfig.yml, or else from built-in defaults with SSL and HTTP/2 on and classpath:server.jks.
 * That bootstrap setting is saved to the database before its gaps are filled, so later calls read
 * it from there. Passwords are stored encrypted, and DynamicSslConfig decrypts them.
 */
package com.elneza.wp.web.config;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.yaml.YamlUtil;

import com.elneza.wp.bean.po.sysconfig.WebServerTlsSetting;
import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.file.FileUtils;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * Web 服务 TLS 配置解析器。
 *
 * <p>负责统一管理"数据库优先、兼容旧 webconfig.yml、最终回退默认证书"的配置合并链路。</p>
 */
@Slf4j
@Component
@DependsOn("flywayConfig")
@RequiredArgsConstructor
public class WebServerTlsSettingResolver {

    /**
     * 默认 classpath 证书位置。
     */
    private static final String DEFAULT_SERVER_JKS = "classpath:server.jks";

    /**
     * 默认证书仓库类型。
     */
    private static final String DEFAULT_STORE_TYPE = "JKS";

    /**
     * Used both to read the stored setting and to persist the bootstrap setting under the class's
     * simple name.
     */
    private final SysConfigApi sysConfigApi;

    /**
     * 查询当前最终生效的 Web 服务 TLS 配置。
     *
     * <p>数据库配置缺失时，由解析器兜底并写回数据库。</p>
     *
     * @return 当前最终生效的 TLS 配置
     */
    public synchronized WebServerTlsSetting getEffectiveSetting() {
        // A DB setting always wins. Its gaps are filled in memory but not written back. It is read
        // from the DB itself: the web server is built before the config cache is loaded.
        WebServerTlsSetting webServerTlsSetting = sysConfigApi.getConfigFromDb(WebServerTlsSetting.class);
        if (Objects.nonNull(webServerTlsSetting)) {
            return fillDefaults(webServerTlsSetting);
        }
        WebServerTlsSetting bootstrapSetting = resolveBootstrapSetting();
        // The built-in defaults are saved without passwords and before fillDefaults, while a
        // legacy setting has already been filled by parseLegacySetting.
        sysConfigApi.saveConfig(WebServerTlsSetting.class.getSimpleName(), bootstrapSetting);
        log.info("web server tls setting was missing in DB after initialization, fallback setting persisted");
        return fillDefaults(bootstrapSetting);
    }

    /**
     * 读取旧版 webconfig.yml。
     *
     * @return 旧版 YAML 配置；不存在或解析失败时返回 null
     */
    private JSONObject loadLegacyYaml() {
        // The same file that WebConfigYamlManager rewrites, but only its server.ssl and
        // server.http2 nodes are read here.
        String path = FileUtils.getCurrentPath() + "/config/webconfig.yml";
        try {
            // Any exception from loading or parsing yields null, which resolveBootstrapSetting
            // treats as having no legacy source.
            return JSONUtil.parseObj(YamlUtil.loadByPath(path));
        } catch (Exception e) {
            log.warn("load web config tls setting failed, fallback to default values. path={}", path, e);
            return null;
        }
    }

    /**
     * 解析数据库配置缺失时的兜底配置：优先旧版 webconfig.yml，否则使用内置默认值。
     *
     * @return 兜底 TLS 配置
     */
    private WebServerTlsSetting resolveBootstrapSetting() {
        JSONObject rootConfig = this.loadLegacyYaml();
        if (Objects.nonNull(rootConfig) && hasLegacySslConfig(rootConfig)) {
            WebServerTlsSetting legacySetting = parseLegacySetting(rootConfig);
            log.info("web server tls bootstrap setting resolved from legacy webconfig.yml");
            return legacySetting;
        }
        WebServerTlsSetting defaultSetting = defaultSetting();
        log.info("web server tls bootstrap setting resolved from built-in defaults");
        return defaultSetting;
    }

    /**
     * 判断旧版 YAML 是否包含 ssl 或 http2 配置。
     *
     * @param rootConfig 旧版 YAML 根节点
     * @return true 表示旧版 YAML 可作为兼容兜底来源
     */
    private boolean hasLegacySslConfig(JSONObject rootConfig) {
        if (Objects.isNull(rootConfig)) {
            return false;
        }
        JSONObject serverNode = rootConfig.getJSONObject("server");
        if (Objects.isNull(serverNode)) {
            return false;
        }
        // A server node holding only a port does not count; an ssl or http2 object must be present
        // for the legacy file to be used.
        return Objects.nonNull(serverNode.getJSONObject("ssl")) || Objects.nonNull(serverNode.getJSONObject("http2"));
    }

    /**
     * 从旧版 YAML 构造 TLS 配置。
     *
     * @param rootConfig 旧版 YAML 根节点
     * @return 解析后的 TLS 配置
     */
    private WebServerTlsSetting parseLegacySetting(JSONObject rootConfig) {
        JSONObject serverNode = rootConfig.getJSONObject("server");
        JSONObject http2Node = serverNode == null ? null : serverNode.getJSONObject("http2");
        JSONObject sslNode = serverNode == null ? null : serverNode.getJSONObject("ssl");

        WebServerTlsSetting webServerTlsSetting = new WebServerTlsSetting();
        // Only a literal true enables a feature; a missing or non-boolean enabled key leaves it
        // off.
        webServerTlsSetting.setSslEnabled(sslNode != null && Boolean.TRUE.equals(sslNode.getBool("enabled")));
        webServerTlsSetting.setHttp2Enabled(http2Node != null && Boolean.TRUE.equals(http2Node.getBool("enabled")));
        // The default applies only when the key is absent; a key present with an empty value is
        // left blank here and later filled by fillDefaults.
        webServerTlsSetting.setKeyStore(sslNode == null ? DEFAULT_SERVER_JKS : sslNode.getStr("key-store", DEFAULT_SERVER_JKS));
        webServerTlsSetting.setKeyStoreType(sslNode == null ? DEFAULT_STORE_TYPE : sslNode.getStr("key-store-type", DEFAULT_STORE_TYPE));
        webServerTlsSetting.setTrustStore(sslNode == null ? DEFAULT_SERVER_JKS : sslNode.getStr("trust-store", DEFAULT_SERVER_JKS));
        webServerTlsSetting.setTrustStoreType(sslNode == null ? DEFAULT_STORE_TYPE : sslNode.getStr("trust-store-type", DEFAULT_STORE_TYPE));
        // A missing password becomes "", an ENC(x) value becomes the bare ciphertext x, and plain
        // text is encrypted, so the stored form is always ciphertext or empty.
        webServerTlsSetting.setKeyStorePassword(resolvePassword(sslNode == null ? null : sslNode.getStr("key-store-password")));
        webServerTlsSetting.setTrustStorePassword(resolvePassword(sslNode == null ? null : sslNode.getStr("trust-store-password")));
        // The comparison ignores case, so CLASSPATH:server.jks also counts as the default
        // certificate; DynamicSslConfig then uses default-store-password instead of these
        // passwords.
        webServerTlsSetting.setUseDefaultCert(DEFAULT_SERVER_JKS.equalsIgnoreCase(webServerTlsSetting.getKeyStore()));
        return fillDefaults(webServerTlsSetting);
    }

    /**
     * 构造默认 TLS 配置。
     *
     * @return 默认 TLS 配置
     */
    private WebServerTlsSetting defaultSetting() {
        // Passwords are left unset, because a default certificate's password comes from
        // default-store-password in DynamicSslConfig.
        WebServerTlsSetting webServerTlsSetting = new WebServerTlsSetting();
        webServerTlsSetting.setSslEnabled(Boolean.TRUE);
        webServerTlsSetting.setHttp2Enabled(Boolean.TRUE);
        webServerTlsSetting.setUseDefaultCert(Boolean.TRUE);
        webServerTlsSetting.setKeyStore(DEFAULT_SERVER_JKS);
        webServerTlsSetting.setKeyStoreType(DEFAULT_STORE_TYPE);
        webServerTlsSetting.setTrustStore(DEFAULT_SERVER_JKS);
        webServerTlsSetting.setTrustStoreType(DEFAULT_STORE_TYPE);
        return webServerTlsSetting;
    }

    /**
     * 补齐 TLS 配置默认值。
     *
     * @param webServerTlsSetting 原始 TLS 配置
     * @return 补齐后的 TLS 配置
     */
    private WebServerTlsSetting fillDefaults(WebServerTlsSetting webServerTlsSetting) {
        // Null flags become false, so a stored setting missing them leaves SSL and HTTP/2 off
        // rather than on.
        if (Objects.isNull(webServerTlsSetting.getSslEnabled())) {
            webServerTlsSetting.setSslEnabled(Boolean.FALSE);
        }
        if (Objects.isNull(webServerTlsSetting.getHttp2Enabled())) {
            webServerTlsSetting.setHttp2Enabled(Boolean.FALSE);
        }
        if (Objects.isNull(webServerTlsSetting.getUseDefaultCert())) {
            // Runs before the keystore default below, so a blank keystore counts here as
            // classpath:server.jks, which it then becomes.
            webServerTlsSetting.setUseDefaultCert(StringUtil.isBlank(webServerTlsSetting.getKeyStore())
                    || DEFAULT_SERVER_JKS.equalsIgnoreCase(webServerTlsSetting.getKeyStore()));
        }
        // Example: keyStore and trustStore both blank with useDefaultCert null gives
        // useDefaultCert true, keyStore classpath:server.jks, and then trustStore
        // classpath:server.jks.
        if (StringUtil.isBlank(webServerTlsSetting.getKeyStore())) {
            webServerTlsSetting.setKeyStore(DEFAULT_SERVER_JKS);
        }
        if (StringUtil.isBlank(webServerTlsSetting.getKeyStoreType())) {
            webServerTlsSetting.setKeyStoreType(DEFAULT_STORE_TYPE);
        }
        // Runs after the keystore default, so the trust store copied here is never blank.
        if (StringUtil.isBlank(webServerTlsSetting.getTrustStore())) {
            webServerTlsSetting.setTrustStore(webServerTlsSetting.getKeyStore());
        }
        if (StringUtil.isBlank(webServerTlsSetting.getTrustStoreType())) {
            webServerTlsSetting.setTrustStoreType(webServerTlsSetting.getKeyStoreType());
        }
        return webServerTlsSetting;
    }

    /**
     * 兼容新旧密码格式。
     *
     * @param password 原始密码值
     * @return ENC(...) 包裹时返回去掉包裹的密文，否则返回加密后的密文；为空时返回空字符串
     */
    private String resolvePassword(String password) {
        // Blank input, including null, becomes "", so the stored setting never holds a null
        // password from this path.
        if (StringUtil.isBlank(password)) {
            return "";
        }
        String decrypted = stripEncWrapper(password);
        // A changed value means the ENC(...) wrapper was present and the content is already
        // ciphertext; an unchanged value is plain text and is encrypted.
        if (!decrypted.equals(password)) {
            return decrypted;
        }
        return AesUtils.encrypt(password);
    }

    /**
     * 剥离旧版 ENC(...) 包裹。
     *
     * @param value 原始密码值
     * @return 去掉包裹后的密码密文
     */
    private String stripEncWrapper(String value) {
        if (StringUtil.isBlank(value)) {
            return "";
        }
        // Example: ENC(abc) has length 8, and substring(4, 7) gives abc; ENC() gives "", which
        // resolvePassword then returns as is.
        if (value.startsWith("ENC(") && value.endsWith(")")) {
            return value.substring(4, value.length() - 1);
        }
        return value;
    }

}
