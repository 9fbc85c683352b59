package com.elneza.wp.discovery.jmdns.registry;

/**
 * 服务注册（mDNS）
 */
public interface ServiceRegistrar {

    /**
     * 注册服务
     *
     * @param servicePort web 服务端口
     * @param mqttPort    MQTT 端口
     * @param isHttps     web 服务是否为 https
     */
    void register(Integer servicePort, Integer mqttPort, Boolean isHttps);

    /**
     * 取消注册服务
     */
    void unregister();
}
