package com.elneza.wp.common.api.security;

/**
 * MQTT认证服务接口
 * 定义MQTT客户端认证相关的通用方法
 */
public interface MqttAuthApi {

    /**
     * 执行MQTT客户端认证
     * @param token MQTT连接时用户名
     * @param clientid MQTT连接时客户端ID
     * @param password MQTT连接时密码
     * @return 认证是否通过
     */
    boolean mqttLogin(String token, String clientid, String password);

}
