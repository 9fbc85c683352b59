/*
 * Receives publishes from connected MQTT clients and turns two kinds of topic into Spring
 * application events. Each overload decodes the payload as UTF-8, logs it, then tests the topic
 * twice: an exact match on the settings-info topic yields an SpsInfoEvent, and a match on the
 * per-id setting-change filter yields a SettingChangeEvent, both carrying the sender's client id
 * and payload. Only the overload given a Message also records the client's IP. Other topics are
 * only logged.
 */
package com.elneza.wp.common.sps.listener;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.sps.constants.TopicConstants;
import com.elneza.wp.common.sps.message.event.SettingChangeEvent;
import com.elneza.wp.common.sps.message.event.SpsInfoEvent;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.dromara.mica.mqtt.codec.MqttPublishMessage;
import org.dromara.mica.mqtt.codec.MqttQoS;
import org.dromara.mica.mqtt.core.server.event.IMqttMessageListener;
import org.dromara.mica.mqtt.core.server.model.Message;
import org.dromara.mica.mqtt.core.util.TopicUtil;
import org.springframework.stereotype.Service;
import org.tio.core.ChannelContext;
import org.tio.core.Node;

/**
 * 监听客户端主动发起来的消息
 */
@Service
@Slf4j
public class MqttServerMessageListener implements IMqttMessageListener {

    /**
     * 处理消息
     */
    @Override
    public void onMessage(ChannelContext context,
                          String clientId,
                          String topic,
                          MqttQoS qos,
                          MqttPublishMessage publishMessage,
                          Message message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        Node curNode = context.getClientNode();
        // The IP is taken from the connection's client node, not from the payload.
        String ip = curNode.getIp();
        log.debug("1监听到IP={}的客户端clientId【{}】,上传一条消息【{}】,payload【{}】到TOPIC【{}】", ip, clientId, message, payload, topic);
        // The info topic has no id segment, so a plain string comparison is enough here.
        if (Objects.equals(TopicConstants.TOPIC_SETTING_INFO, topic)) {
            log.debug("listened topic={}-{} a message", topic, TopicConstants.TOPIC_SETTING_INFO);
            SpsInfoEvent spsInfoEvent = new SpsInfoEvent();
            spsInfoEvent.setClientId(clientId);
            spsInfoEvent.setPayload(payload);
            spsInfoEvent.setClientIp(ip);
            // Goes through the static Spring context held by hutool's SpringUtil, so every bean
            // listening for SpsInfoEvent receives it.
            SpringUtil.getApplicationContext().publishEvent(spsInfoEvent);
        }
        // For topic /api/1.0/winpower/setting/abc/change the filter is
        // /api/1.0/winpower/setting/+/change and it matches; /api/1.0/winpower/setting/a/b/change
        // does not, because + covers exactly one level.
        if (TopicUtil.match(MessageFormat.format(TopicConstants.TOPIC_SETTING_CHANGE, "+"), topic)) {
            log.debug("listen topic={}-{} a message", topic, TopicConstants.TOPIC_SETTING_CHANGE);
            SettingChangeEvent settingChangeEvent = new SettingChangeEvent();
            settingChangeEvent.setClientId(clientId);
            settingChangeEvent.setPayload(payload);
            SpringUtil.getApplicationContext().publishEvent(settingChangeEvent);
        }
    }

    /**
     * Reads the payload from the publish packet itself and, unlike the other overload, never sets
     * the event's clientIp.
     */
    @Override
    public void onMessage(ChannelContext channelContext, String clientId, String topic, MqttQoS mqttQoS, MqttPublishMessage mqttPublishMessage) {
        String payload = new String(mqttPublishMessage.getPayload(), StandardCharsets.UTF_8);
        log.debug("2监听到客户端clientId【{}】,上传一条消息【{}】,payload【{}】到TOPIC【{}】", clientId, mqttPublishMessage, payload, topic);
        if (Objects.equals(TopicConstants.TOPIC_SETTING_INFO, topic)) {
            log.debug("listened topic={}-{} a message", topic, TopicConstants.TOPIC_SETTING_INFO);
            SpsInfoEvent spsInfoEvent = new SpsInfoEvent();
            spsInfoEvent.setClientId(clientId);
            spsInfoEvent.setPayload(payload);
            SpringUtil.getApplicationContext().publishEvent(spsInfoEvent);
        }
        // The constant is a topic template: its {0} id segment becomes the one-level wildcard, and
        // the topic is matched against that filter.
        if (TopicUtil.match(MessageFormat.format(TopicConstants.TOPIC_SETTING_CHANGE, "+"), topic)) {
            log.debug("listen topic={}-{} a message", topic, TopicConstants.TOPIC_SETTING_CHANGE);
            SettingChangeEvent settingChangeEvent = new SettingChangeEvent();
            settingChangeEvent.setClientId(clientId);
            settingChangeEvent.setPayload(payload);
            SpringUtil.getApplicationContext().publishEvent(settingChangeEvent);
        }
    }

}
