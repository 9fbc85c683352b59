/*
 * Subscribe check for MQTT clients: it logs the client IP, client id, topic filter and QoS, then
 * accepts the subscription.
 */
package com.elneza.wp.common.mqtt.mica.auth;

import com.elneza.wp.common.core.utils.LogUtils;

import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;

import org.dromara.mica.mqtt.codec.MqttQoS;
import org.dromara.mica.mqtt.core.server.auth.IMqttServerSubscribeValidator;
import org.springframework.stereotype.Service;

/**
 * mqtt 订阅权限校验
 *
 */
@Slf4j
@Service
public class MqttServerSubscribeValidator implements IMqttServerSubscribeValidator {

    @Override
    public boolean isValid(ChannelContext context, String clientId, String topicFilter, MqttQoS mqttQoS) {
        LogUtils.logMessage(log, "Subscribe Validate[ip:{} clientId:{} subscribe topic:{} qos:{}]", context.getClientNode().getIp(), clientId, topicFilter, mqttQoS.toString());
        // Returns true for every topic filter and QoS, so no subscription is refused here.
        return true;
    }
}
