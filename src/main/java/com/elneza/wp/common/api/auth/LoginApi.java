package com.elneza.wp.common.api.auth;

/**
 * MQTT认证服务接口
 * 定义MQTT客户端认证相关的通用方法
 */
public interface LoginApi {

    /**
     * 执行MQTT客户端认证
     * @param clientId MQTT连接时客户端ID
     * @param username MQTT连接时用户名
     * @param password MQTT连接时密码
     * @return 认证是否通过
     */
    boolean verifyMqttUser(String clientId, String username, String password);

}
