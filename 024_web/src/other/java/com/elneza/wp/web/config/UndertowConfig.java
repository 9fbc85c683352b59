/*
 * Applies the server port, an idle timeout, an optional virtual-thread executor and a
 * blocked-method list to the embedded Undertow factory. The port is validated first, and the
 * process exits if the port is missing or cannot be bound. The other settings are registered as
 * builder and deployment callbacks that run when the server is built.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.ip.NetUtils;

import io.undertow.UndertowOptions;
import io.undertow.server.handlers.DisallowedMethodsHandler;
import io.undertow.util.HttpString;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.core.task.VirtualThreadTaskExecutor;

/**
 * undertow配置
 *
 */
@AutoConfiguration
@Slf4j
public class UndertowConfig implements WebServerFactoryCustomizer<UndertowServletWebServerFactory> {

    /**
     * 服务端口
     */
    @Value("${server.port}")
    private Integer port;

    @Override
    public void customize(UndertowServletWebServerFactory factory) {
        // Runs before any factory setting, so a bad port stops startup here rather than when the
        // server binds.
        checkPort(port);
        factory.setPort(port);
        // 添加额外的builder配置
        factory.addBuilderCustomizers((builder) -> {
            // 60 * 1000 * 60 = 3,600,000 milliseconds, so a connection may sit idle for one hour
            // before it is closed.
            builder.setSocketOption(UndertowOptions.IDLE_TIMEOUT, 60 * 1000 * 60);
        });

        factory.addDeploymentInfoCustomizers((deploymentInfo) -> {
            // Only when VThreadUtils reports virtual-thread mode is one virtual-thread executor
            // used for both blocking request work and async dispatch; otherwise Undertow keeps its
            // own worker pool.
            if (VThreadUtils.isVirtual()) {
                final VirtualThreadTaskExecutor executor = new VirtualThreadTaskExecutor("undertow-");
                deploymentInfo.setExecutor(executor);
                deploymentInfo.setAsyncExecutor(executor);
            }

            // 修改handler
            deploymentInfo.addInitialHandlerChainWrapper((handler) -> {
                // 阻塞某些HTTP方法
                HttpString[] disallowedHttpMethods = {HttpString.tryFromString("CONNECT"), HttpString.tryFromString("TRACE"), HttpString.tryFromString("TRACK")};
                // Requests using CONNECT, TRACE or TRACK are rejected before they reach the
                // servlet chain.
                return new DisallowedMethodsHandler(handler, disallowedHttpMethods);
            });
        });
    }

    /**
     * Calls System.exit(1) when the port is null or NetUtils reports it cannot be bound, so an
     * occupied port ends the process with a logged error instead of an exception.
     */
    private void checkPort(Integer serverPort) {
        if (Objects.isNull(serverPort)) {
            log.error("config miss error, http port and https port not found");
            System.exit(1);
        }
        if (!NetUtils.isBindable(serverPort)) {
            log.error("{} port is used", serverPort);
            System.exit(1);
        }
    }
}
