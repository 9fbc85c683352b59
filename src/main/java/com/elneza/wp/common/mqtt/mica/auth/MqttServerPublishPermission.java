/*
 * Publish check for MQTT clients: it logs the client IP, client id, topic and QoS of each publish,
 * then grants permission.
 */
package com.elneza.wp.common.mqtt.mica.auth;

import com.elneza.wp.common.core.utils.LogUtils;

import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;
import org.tio.core.Node;

import org.dromara.mica.mqtt.codec.MqttQoS;
import org.dromara.mica.mqtt.core.server.auth.IMqttServerPublishPermission;
import org.springframework.stereotype.Service;

/**
 * 发布权限校验实现类
 *
 */
@Slf4j
@Service
public class MqttServerPublishPermission implements IMqttServerPublishPermission {

    @Override
    public boolean hasPermission(ChannelContext context, String clientId, String topic, MqttQoS mqttQoS, boolean retain) {
        Node clientNode = context.getClientNode();
        LogUtils.logMessage(log, "Publish Permission[ip:{} clientId:{} publish msg to topic:{},qos:{}", clientNode.getIp(), clientId, topic, mqttQoS.toString());
        // Returns true for every client, topic, QoS and retain flag, so no publish is refused
        // here.
        return true;
    }
}
