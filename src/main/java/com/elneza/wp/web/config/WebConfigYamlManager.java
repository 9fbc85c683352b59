/*
 * Reads and rewrites config/webconfig.yml under the current path. server.port holds the configured
 * port, while the runtime node records the port and HTTPS state actually in effect once the
 * application is ready. Each public method does a full load, change and save of the whole file and
 * is synchronized on this bean, so calls through it do not interleave. The file is rebuilt from
 * the loaded tree, so other keys are carried over only through that load. A missing or empty file
 * loads as an empty object, and the first save creates the file and its directory.
 */
package com.elneza.wp.web.config;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.lang.Dict;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.setting.yaml.YamlUtil;

import com.elneza.wp.common.core.utils.file.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.context.event.EventListener;

/**
 * Web 配置 YAML 管理配置。
 *
 * <p>统一承接 webconfig.yml 中 server 与 runtime 相关配置的读写能力。</p>
 */
@AutoConfiguration
@Slf4j
@RequiredArgsConstructor
public class WebConfigYamlManager {

    /**
     * server 根节点。
     */
    private static final String SERVER_NODE = "server";

    /**
     * Kept apart from server, so recording the live state never changes the configured port.
     */
    private static final String RUNTIME_NODE = "runtime";

    /**
     * 端口配置项。
     */
    private static final String PORT_KEY = "port";

    private static final String HTTPS_KEY = "https";

    /**
     * Injected so that onApplicationReady can see the Ssl that DynamicSslConfig set on this same
     * factory.
     */
    private final UndertowServletWebServerFactory undertowFactory;

    /**
     * 在应用就绪后同步当前端口与协议状态。
     */
    @EventListener(ApplicationReadyEvent.class)
    public void onApplicationReady(ApplicationReadyEvent event) {
        // Non-servlet contexts have no web server to read, so nothing is written for them.
        if (!(event.getApplicationContext() instanceof ServletWebServerApplicationContext context)) {
            return;
        }
        // Read from the running server, so it is the port actually bound rather than the one
        // configured.
        Integer port = context.getWebServer().getPort();

        // HTTPS counts only when an Ssl exists and is enabled; DynamicSslConfig sets a disabled
        // Ssl when no keystore was found, which gives false here.
        boolean https = Objects.nonNull(undertowFactory.getSsl()) && undertowFactory.getSsl().isEnabled();
        // saveYamlConfig wraps IOException in RuntimeException, so write failures land in this
        // catch.
        try {
            this.syncRuntimeConfig(port, https);
        } catch (RuntimeException exception) {
            // 写回失败不阻断应用启动，仅记录告警日志。
            log.warn("Failed to synchronize web runtime config to webconfig.yml. port={}, httpsEnabled={}", port, https, exception);
        }
    }

    /**
     * 查询 webconfig.yml 中配置的 server.port。
     *
     * @return 配置端口；未配置时返回 null
     */
    public synchronized Integer getServerPort() {
        JSONObject config = this.loadYamlConfig();
        // Returns null when either the server node or its port key is absent.
        return Objects.isNull(this.getServerNode(config)) ? null : getServerNode(config).getInt(PORT_KEY);
    }

    /**
     * 更新 server.port 配置。
     *
     * @param serverPort 待写入端口号
     */
    public synchronized void setServerPort(Integer serverPort) {
        JSONObject config = this.loadYamlConfig();
        JSONObject serverNode = this.getOrCreateServerNode(config);
        serverNode.set(PORT_KEY, serverPort);
        this.saveYamlConfig(config);
    }

    /**
     * 将当前生效的端口与 HTTPS 状态写入 runtime 节点。
     */
    public synchronized void syncRuntimeConfig(Integer serverPort, boolean httpsEnabled) {
        JSONObject config = this.loadYamlConfig();
        JSONObject runtimeNode = this.getOrCreateRuntimeNode(config);
        runtimeNode.set(PORT_KEY, serverPort);
        runtimeNode.set(HTTPS_KEY, httpsEnabled);
        this.saveYamlConfig(config);
        log.info("web runtime config synchronized to webconfig.yml. port={}, httpsEnabled={}", serverPort, httpsEnabled);
    }

    /**
     * 读取 webconfig.yml 为 JSONObject。
     *
     * @return 配置对象
     */
    private JSONObject loadYamlConfig() {
        File ymlConfigFile = this.getYamlFile();
        // A missing file is treated as empty config, so setters can still create it from scratch.
        if (!ymlConfigFile.exists()) {
            return new JSONObject();
        }
        Dict dict = YamlUtil.loadByPath(ymlConfigFile.getAbsolutePath());
        if (Objects.isNull(dict) || dict.isEmpty()) {
            return new JSONObject();
        }
        // Converted to a JSONObject so that nodes can be looked up and changed with getJSONObject
        // and set.
        return JSONUtil.parseObj(dict);
    }

    /**
     * 获取或创建 server 节点。
     *
     * @param config 配置对象
     * @return server 节点
     */
    private JSONObject getOrCreateServerNode(JSONObject config) {
        JSONObject serverNode = this.getServerNode(config);
        if (Objects.isNull(serverNode)) {
            serverNode = new JSONObject();
            config.set(SERVER_NODE, serverNode);
        }
        return serverNode;
    }

    /**
     * 获取或创建 runtime 节点。
     *
     * @param config 配置对象
     * @return runtime 节点
     */
    private JSONObject getOrCreateRuntimeNode(JSONObject config) {
        // config needs no null check here, because loadYamlConfig always returns an object.
        JSONObject runtimeNode = config.getJSONObject(RUNTIME_NODE);
        if (Objects.isNull(runtimeNode)) {
            runtimeNode = new JSONObject();
            config.set(RUNTIME_NODE, runtimeNode);
        }
        return runtimeNode;
    }

    /**
     * 获取 server 节点。
     *
     * @param config 配置对象
     * @return server 节点，不存在时返回 null
     */
    private JSONObject getServerNode(JSONObject config) {
        // Only the server lookup guards against a null config; getServerPort passes the result of
        // loadYamlConfig, which is never null.
        if (Objects.isNull(config)) {
            return null;
        }
        return config.getJSONObject(SERVER_NODE);
    }

    /**
     * 保存配置到 webconfig.yml。
     *
     * @param config 配置对象
     */
    private void saveYamlConfig(JSONObject config) {
        File ymlConfigFile = this.getYamlFile();
        File parent = ymlConfigFile.getParentFile();
        // Creates the config directory on the first write, when it does not exist yet.
        if (Objects.nonNull(parent) && !parent.exists()) {
            parent.mkdirs();
        }
        // Turned back into a Dict because YamlUtil.dump writes a map, not a JSONObject.
        Dict dict = JSONUtil.toBean(config, Dict.class);
        FileWriter writer = null;
        try {
            // false opens the file for overwrite, so the dump replaces the whole file instead of
            // appending to it.
            writer = new FileWriter(ymlConfigFile, false);
            YamlUtil.dump(dict, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            // Runs even when the dump fails, so the file handle is released on every path.
            IoUtil.close(writer);
        }
    }

    /**
     * 获取 webconfig.yml 文件句柄。
     *
     * @return 配置文件
     */
    private File getYamlFile() {
        // The same path that WebServerTlsSettingResolver reads for the legacy TLS settings.
        return new File(FileUtils.getCurrentPath() + "/config/webconfig.yml");
    }

}
