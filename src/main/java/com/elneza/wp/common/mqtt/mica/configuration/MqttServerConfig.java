/*
 * Sets up the TLS MQTT listener from properties in mica-mqtt.yml. init builds the SSL settings
 * once after injection. The customizer bean then picks a port: the stored port wins over the
 * configured one, and a free port is searched when that one is taken. The customizer applies the
 * TLS settings and the port, saves the chosen port back through the system config API and installs
 * the worker executor. The config API is read and written only after the Flyway bean, because of
 * the DependsOn annotation.
 */
package com.elneza.wp.common.mqtt.mica.configuration;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.common.core.utils.ip.PortAllocator;

import jakarta.annotation.PostConstruct;

import java.util.Collections;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.tio.core.ssl.ClientAuth;
import org.tio.core.ssl.SslConfig;
import org.tio.utils.thread.ThreadUtils;

import org.dromara.mica.mqtt.core.server.MqttServerCustomizer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.PropertySource;

@Configuration(proxyBeanMethods = false)
@RequiredArgsConstructor
@Slf4j
@PropertySource(value = "classpath:mica-mqtt.yml", factory = YamlPropertySourceFactory.class)
@DependsOn("flywayConfig")
public class MqttServerConfig {
    /**
     * Configured TLS port. It is used when nothing is stored, and it is also the start of the
     * fallback search range.
     */
    @Value("${mqtt.server.mqtt-ssl-listener.port:8883}")
    private Integer configMqttPort;

    private final SysConfigApi sysConfigApi;

    // mica-net SslConfig 参数
    @Value("${mqtt.server.mqtt-ssl-listener.ssl.keystore-path:classpath:127.0.0.1.jks}")
    private String keystorePath;
    @Value("${mqtt.server.mqtt-ssl-listener.ssl.keystore-pass}")
    private String keystorePass;
    @Value("${mqtt.server.mqtt-ssl-listener.ssl.truststore-path:classpath:127.0.0.1.jks}")
    private String truststorePath;
    @Value("${mqtt.server.mqtt-ssl-listener.ssl.truststore-pass}")
    private String truststorePass;
    @Value("${mqtt.server.mqtt-ssl-listener.ssl.client-auth:none}")
    private String clientAuthStr;

    /**
     * Filled by init and read later by the customizer lambda when it runs, so init must have
     * completed before the customizer is applied.
     */
    private SslConfig sslconfig = null;

    @PostConstruct
    public void init() throws Exception {
        SslConfig config;
        // The client-auth mode is resolved here for the SSL config and again inside the engine
        // customizer. Both calls read the same property, so they agree.
        config = SslConfig.forServer(keystorePath, keystorePass, truststorePath, truststorePass, resolveClientAuth());
        config.setSslEngineCustomizer(sslEngine -> {
            sslEngine.setUseClientMode(false);
            final ClientAuth clientAuth = resolveClientAuth();
            sslEngine.setNeedClientAuth(clientAuth == ClientAuth.REQUIRE);
            sslEngine.setWantClientAuth(clientAuth == ClientAuth.OPTIONAL);
            // REQUIRE makes a client certificate mandatory and OPTIONAL only requests one. NONE
            // sets neither flag. Only TLS 1.2 and 1.3 are enabled.
            sslEngine.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});
        });
        sslconfig = config;
    }

    @Bean
    public MqttServerCustomizer mqttServerCustomizer() {
        Integer safetyPort = this.configMqttPort;
        MqttSetting mqttSetting = sysConfigApi.getConfig(MqttSetting.class);
        boolean isPortChange = false;
        if (Objects.nonNull(mqttSetting) && Objects.nonNull(mqttSetting.getUsingPort())) {
            safetyPort = mqttSetting.getUsingPort();
        }
        // The candidate port is the stored using port if there is one, otherwise the configured
        // port. A result of -1 is taken to mean that port is not available.
        int mqttPort = PortAllocator.findAvailablePort(Collections.singletonList(safetyPort));
        if (mqttPort == -1) {
            // Fallback searches the 50 ports starting at the configured port. For example, with
            // 8883 configured it tries 8883 through 8932. The search starts there even when the
            // stored port was the one that failed.
            mqttPort = PortAllocator.findAvailablePort(Stream.iterate(this.configMqttPort, n -> n + 1).limit(50).toList());
        }
        Integer oldPort = safetyPort;
        // Both values are compared as ints after unboxing. For example, a stored 9000 that falls
        // back to 8884 counts as a change.
        if (oldPort != mqttPort) {
            LogUtils.logMessage(log, "mqtt broker port already changed. old port:{}, new port:{}", oldPort, mqttPort);
            isPortChange = true;
        }
        final int finalMqttPort = mqttPort;
        final boolean finalIsPortChange = isPortChange;
        final int finalOldPort = oldPort;
        return creator -> {
            // Uses the port and change flag captured above, so the port choice is made once, when
            // the bean is created, not each time the customizer runs.
            creator.enableMqttSsl(builder -> builder.sslConfig(this.sslconfig).serverNode(finalMqttPort).build());
            MqttSetting setting = new MqttSetting();
            setting.setUsingPort(finalMqttPort);
            if (finalIsPortChange) {
                // 记录端口变更时间和旧端口
                setting.setPortUpdateTimekey(System.currentTimeMillis());
                setting.setOldPort(finalOldPort);
            }
            // Saves a new setting on every startup, so the chosen port becomes the stored port
            // that the next start tries first. The old port and timestamp are written only when
            // the port changed.
            sysConfigApi.saveConfig(MqttSetting.class.getSimpleName(), setting);
            int processor = Runtime.getRuntime().availableProcessors();
            // The executor gets at least 8 threads. For example, a 4-core machine still gets 8,
            // while a 16-core machine gets 16.
            if (processor < 8) {
                processor = 8;
            }
            LogUtils.logMessage(log, "java虚拟机可用的CPU核心数:{}", processor);
            creator.mqttExecutor(ThreadUtils.getBizExecutor(processor));
        };
    }

    /**
     * Matches the property against the ClientAuth names after trimming and upper-casing, so "
     * optional " becomes OPTIONAL. Any unknown value falls back to NONE instead of failing
     * startup.
     */
    private ClientAuth resolveClientAuth() {
        try {
            return ClientAuth.valueOf(clientAuthStr.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return ClientAuth.NONE;
        }
    }

}
