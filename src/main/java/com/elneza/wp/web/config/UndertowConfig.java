/*
 * Customizes the embedded Undertow server using properties loaded from classpath:server.yml
 * through the YAML property source factory. Before the port is applied, it checks that the port is
 * configured and free, and ends the process with status 1 if not. It then sets five-minute idle
 * and no-request timeouts and TCP keep-alive. When VThreadUtils reports virtual threads, it runs
 * request and async work on a virtual-thread executor, and it wraps the handler chain so that
 * CONNECT, TRACE and TRACK are rejected.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.ip.PortAllocator;

import io.undertow.UndertowOptions;
import io.undertow.server.handlers.DisallowedMethodsHandler;
import io.undertow.util.HttpString;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.task.VirtualThreadTaskExecutor;
import org.xnio.Options;

@AutoConfiguration
@PropertySource(value = "classpath:server.yml", factory = YamlPropertySourceFactory.class)
public class UndertowConfig implements WebServerFactoryCustomizer<UndertowServletWebServerFactory> {

    private static final Logger log = LoggerFactory.getLogger(UndertowConfig.class);

    /**
     * 5 * 60 * 1000 = 300000 ms, or five minutes; Undertow reads both timeout options below in
     * milliseconds.
     */
    private static final int DEFAULT_IDLE_TIMEOUT_MILLIS = 5 * 60 * 1000;

    @Value("${server.port}")
    private Integer port;

    /**
     * Undertow 服务器配置
     *
     * @param factory UndertowServletWebServerFactory 实例，用于配置 Undertow 服务器
     */
    @Override
    public void customize(UndertowServletWebServerFactory factory) {
        // The check runs during factory customization, before the server binds, so an occupied
        // port ends the process with a logged reason instead of a bind failure later.
        this.checkPortAvailable(this.port);
        factory.setPort(port);

        // Undertow 空闲超时与 keep-alive 配置
        factory.addBuilderCustomizers(builder -> {
            // IDLE_TIMEOUT closes connections that stay idle, and NO_REQUEST_TIMEOUT closes
            // connections that send no request; both use the same five minutes.
            builder.setServerOption(UndertowOptions.IDLE_TIMEOUT, DEFAULT_IDLE_TIMEOUT_MILLIS);
            builder.setServerOption(UndertowOptions.NO_REQUEST_TIMEOUT, DEFAULT_IDLE_TIMEOUT_MILLIS);
            builder.setSocketOption(Options.KEEP_ALIVE, true);
        });

        // 配置Undertow的部署信息，优化HTTP请求处理
        factory.addDeploymentInfoCustomizers(deploymentInfo -> {
            // 本地虚拟线程池
            if (VThreadUtils.isVirtual()) {
                // One executor instance serves both normal request dispatch and async servlet
                // work, and each task gets its own virtual thread named with the undertow- prefix.
                VirtualThreadTaskExecutor executor = new VirtualThreadTaskExecutor("undertow-");
                deploymentInfo.setExecutor(executor);
                deploymentInfo.setAsyncExecutor(executor);
            }

            // 禁用 CONNECT、TRACE、TRACK 请求方法
            deploymentInfo.addInitialHandlerChainWrapper(handler -> {
                // Built as the outermost wrapper of the initial handler chain, so these methods
                // are turned away before any servlet or filter sees them.
                HttpString[] disallowedHttpMethods = {HttpString.tryFromString("CONNECT"),
                        HttpString.tryFromString("TRACE"),
                        HttpString.tryFromString("TRACK")};
                return new DisallowedMethodsHandler(handler, disallowedHttpMethods);
            });
        });
    }

    /**
     * 检查给定端口是否可用，未配置或被占用时退出进程。
     *
     * @param serverPort 要检查的端口号（类型为 Integer）。
     */
    private void checkPortAvailable(Integer serverPort) {
        // A null port stops startup here, so factory.setPort never receives null.
        if (Objects.isNull(serverPort)) {
            log.error("config miss error, http port and https port not found");
            System.exit(1);
        }
        if (!PortAllocator.isPortAvailable(serverPort)) {
            log.error("{} port is used", serverPort);
            // The exit status is non-zero because startup did not succeed.
            System.exit(1);
        }
    }

}
