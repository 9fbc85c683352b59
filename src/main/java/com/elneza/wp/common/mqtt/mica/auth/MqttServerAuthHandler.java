/*
 * Authenticates each MQTT client connection by handing its client id, username and password to the
 * login API and returning that API's verdict unchanged. The client IP and the unique id are only
 * written to the log, once before and once after the check.
 */
package com.elneza.wp.common.mqtt.mica.auth;

import com.elneza.wp.common.api.auth.LoginApi;
import com.elneza.wp.common.core.utils.LogUtils;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;
import org.tio.core.Node;

import org.dromara.mica.mqtt.core.server.auth.IMqttServerAuthHandler;
import org.springframework.stereotype.Service;

/**
 * mqtt登录校验 接口实现类
 *
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MqttServerAuthHandler implements IMqttServerAuthHandler {

    private final LoginApi mqttAuthApi;

    @Override
    public boolean authenticate(ChannelContext context, String uniqueId, String clientId, String username, String password) {
        Node clientNode = context.getClientNode();
        LogUtils.logMessage(log, "Client[ip:{} uniqueId:{},clientId:{},username:{}] start login.", clientNode.getIp(), uniqueId, clientId, username);
        // Only clientId, username and password decide the result; uniqueId and the client IP take
        // no part in it.
        boolean authenticate = this.mqttAuthApi.verifyMqttUser(clientId, username, password);
        LogUtils.logMessage(log, "Client[ip:{} uniqueId:{},clientId:{},username:{}] end login. authenticate result:{}.", clientNode.getIp(), uniqueId, clientId, username, authenticate);
        return authenticate;
    }

}
