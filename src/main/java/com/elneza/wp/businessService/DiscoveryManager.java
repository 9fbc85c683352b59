/*
 * Advertises this server on the network in two ways: it answers UDP discovery events with a JSON
 * payload and registers an mDNS service. Both read the embedded Undertow port and SSL flag, and
 * resolve the MQTT port from stored configuration with the property value as fallback.
 */
package com.elneza.wp.businessService;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.enums.ApplicationEnum;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.mqtt.mica.configuration.MqttSetting;
import com.elneza.wp.discovery.jmdns.registry.ServiceRegistrar;
import com.elneza.wp.discovery.udp.client.UdpSender;
import com.elneza.wp.discovery.udp.message.DiscoveryPayload;
import com.elneza.wp.discovery.udp.message.UdpMessageEvent;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.undertow.UndertowServletWebServerFactory;
import org.springframework.boot.web.server.Ssl;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 服务发现
 * 
 */
@RequiredArgsConstructor
@Slf4j
@Component
public class DiscoveryManager {

    private final ServiceRegistrar iServiceRegister;

    private final SysConfigApi sysConfigApi;

    private final UndertowServletWebServerFactory undertowFactory;

    // 配置表中未设置 MQTT 端口时使用的默认端口
    @Value("${mqtt.server.mqtt-ssl-listener.port}")
    private Integer configMqttPort;

    /**
     * 向UDP客户端发送消息
     */
    @Async
    @EventListener
    public void sendUdpToSps(UdpMessageEvent updMessage) {
        int httpPort = undertowFactory.getPort();
        // 根据 ssl 配置决定使用 http 还是 https 协议
        boolean isSsl = isSslEnabled();
        String localHostAddress = IpUtils.getWinpowerIpv4();
        String endPoint =
            UriComponentsBuilder.newInstance().scheme(isSsl ? "https" : "http").host(localHostAddress).port(httpPort).build().toUriString();
        // The MQTT address is written as "/ip:port", with a leading slash, separate from the web
        // endpoint URL.
        String address = "/" + localHostAddress + ":" + getMqttPort();

        // 创建响应对象
        DiscoveryPayload discoveryPayload = new DiscoveryPayload();
        discoveryPayload.setType(ApplicationEnum.winpower.name());
        discoveryPayload.setEndPoint(endPoint);
        discoveryPayload.setAddress(address);
        discoveryPayload.setTime(System.currentTimeMillis());
        discoveryPayload.setHostname(IpUtils.getHostName());
        String jsonStr = JSONUtil.toJsonStr(discoveryPayload);
        try {
            // 响应数据
            UdpSender.send(updMessage.getIp(), updMessage.getPort(), jsonStr);
        } catch (Exception e) {
            log.error("UdpClient.sendMessage failed: ip={}, port={},error:{}", updMessage.getIp(), updMessage.getPort(), e.getMessage());
        }
    }

    /**
     * 注册mdns服务
     */
    public void registerService() {
        int port = undertowFactory.getPort();
        // 根据 ssl 配置决定使用 http 还是 https 协议
        boolean isSsl = isSslEnabled();
        Integer mqttPort = getMqttPort();
        // Registration is skipped when no MQTT port can be resolved, that is when neither the
        // configuration nor the property gives one.
        if (Objects.nonNull(mqttPort)) {
            iServiceRegister.register(port, mqttPort, isSsl);
        }
    }

    /**
     * 取消注册mdns服务
     */
    public void unregisterService() {
        iServiceRegister.unregister();
    }

    /**
     * 如果 MQTT 配置没有配置或者配置为 null 表示使用默认端口
     */
    private Integer getMqttPort() {
        // 从 MQTT 配置中获取使用的端口
        MqttSetting mqttSetting = sysConfigApi.getConfig(MqttSetting.class);
        // A stored usingPort wins; a missing setting or a null usingPort falls back to the
        // property value.
        return Objects.nonNull(mqttSetting) && Objects.nonNull(mqttSetting.getUsingPort()) ? mqttSetting.getUsingPort() : configMqttPort;
    }

    private boolean isSslEnabled() {
        Ssl ssl = undertowFactory.getSsl();
        // A factory without an Ssl object counts as plain HTTP.
        return Objects.nonNull(ssl) && ssl.isEnabled();
    }

}
