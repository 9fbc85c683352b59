/*
 * Receives each publish that clients send to this MQTT server, decodes the payload as UTF-8 text,
 * and logs it with the sender's IP and client id. Two topic forms are turned into Spring
 * application events. An exact match on the client setting info topic yields an SpsInfoEvent. A
 * topic of the form /api/1.0/winpower/setting/<segment>/change yields a SettingChangeEvent. Other
 * topics are only logged.
 */
package com.elneza.wp.common.sps.listener;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.LogUtils;
import com.elneza.wp.common.sps.message.event.SettingChangeEvent;
import com.elneza.wp.common.sps.message.event.SpsInfoEvent;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.tio.core.ChannelContext;

import org.dromara.mica.mqtt.codec.MqttQoS;
import org.dromara.mica.mqtt.codec.message.MqttPublishMessage;
import org.dromara.mica.mqtt.core.server.event.IMqttMessageListener;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务端监听客户端消息
 * </p>
 *
 */
@Slf4j
@Service
public class MqttServerMessageListener implements IMqttMessageListener {

    @Override
    public void onMessage(ChannelContext context, String clientId, String topic, MqttQoS qos, MqttPublishMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        // The IP comes from the connection's client node, so it is the address of the current
        // connection.
        String ip = context.getClientNode().getIp();

        LogUtils.logMessage(log, "Listened message from Client[ip:{},clientId:{}],topic:{},payload:{}",
                ip, clientId, topic, payload);

        // 处理 sps 客户端上报信息消息（/api/1.0/client/setting/info）
        if (Objects.equals("/api/1.0/client/setting/info", topic)) {
            LogUtils.logMessage(log, "sps client uploaded information.");
            SpsInfoEvent spsInfoEvent = new SpsInfoEvent();
            spsInfoEvent.setClientId(clientId);
            spsInfoEvent.setPayload(payload);
            spsInfoEvent.setClientIp(ip);

            SpringUtil.getApplicationContext().publishEvent(spsInfoEvent);
        }

        // 处理 setting 数据变更消息(/api/1.0/winpower/setting/{clientId}/change)
        boolean isMatchSettingChange = Objects.nonNull(topic) &&
                topic.matches("^/api/1\\.0/winpower/setting/[^/]+/change$");
        // The pattern needs exactly one non-empty segment with no slash, so
        // /api/1.0/winpower/setting/abc/change matches and /api/1.0/winpower/setting/a/b/change
        // does not. The info topic above can never match it, so a message yields at most one
        // event. The event's clientId is the connection's id, not the topic segment.
        if (isMatchSettingChange) {
            LogUtils.logMessage(log, "sps client uploaded setting.");

            SettingChangeEvent settingChangeEvent = new SettingChangeEvent();
            settingChangeEvent.setClientId(clientId);
            settingChangeEvent.setPayload(payload);
            SpringUtil.getApplicationContext().publishEvent(settingChangeEvent);
        }
    }
}
