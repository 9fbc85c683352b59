/*
 * Logs one startup line with the address the embedded Undertow server listens on and an address
 * for reaching it from outside. Both come from Spring beans fetched statically, so print needs the
 * application context to already hold the Environment and the Undertow factory.
 */
package com.elneza.wp.api.component;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.ip.IpUtils;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.Ssl;
import org.springframework.core.env.Environment;

/**
 * @description: Print service startup log information
 */
@Slf4j
public class WebServerStartupLogger {

    public static void print() {
        Environment env = SpringUtil.getBean(Environment.class);
        UndertowServletWebServerFactory factory = SpringUtil.getBean(UndertowServletWebServerFactory.class);
        int port = factory.getPort();
        String address = env.getProperty("server.address", "0.0.0.0");
        Ssl ssl = factory.getSsl();
        boolean isSsl = false;
        // SSL counts only when an Ssl config exists and is enabled, so a missing config means
        // plain http.
        if (Objects.nonNull(ssl)) {
            isSsl = ssl.isEnabled();
        }
        String protocol = isSsl ? "https" : "http";
        String listenAddress = protocol + "://" + address + ":" + port;
        String accessAddress = protocol + "://" + IpUtils.getWinpowerIpv4() + ":" + port;
        log.info("service has started. listen address: {}, External access: {}", listenAddress, accessAddress);

    }

}
