/*
 * Builds the JSON payloads that the MQTT server pushes to its clients: protection limits from
 * system configuration, per-UPS real-time measures and active alarms, shutdown commands and
 * setting changes. Each public method fills a message object, serializes it with Hutool's
 * JSONUtil, encodes it as UTF-8 and broadcasts it with publishAll at QoS 1 on a topic under
 * /api/1.0/. Some topics carry the device or client id, which MessageFormat places in the path.
 * The methods share no state beyond the two injected collaborators, so they can be called in any
 * order.
 */
package com.elneza.wp.common.sps.sender;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.sysconfig.SysConfigApi;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.MapDataConvertUtils;
import com.elneza.wp.common.sps.message.alarms.Alarm;
import com.elneza.wp.common.sps.message.alarms.AlarmMessage;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitBody;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitSetting;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitsMessage;
import com.elneza.wp.common.sps.message.realtimedata.RealTimeDataMessage;
import com.elneza.wp.common.sps.message.realtimedata.UpsDataBody;
import com.elneza.wp.common.sps.message.settingchange.SettingChangeMessage;
import com.elneza.wp.common.sps.message.shutdown.CommandBody;
import com.elneza.wp.common.sps.message.shutdown.ShutdownCmdMessage;
import com.elneza.wp.rest.model.sps.SpsPowerSourceVo;

import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.dromara.mica.mqtt.codec.MqttQoS;
import org.dromara.mica.mqtt.spring.server.MqttServerTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class MessageSender {
    /**
     * Embedded MQTT server handle. publishAll sends to the clients subscribed to the topic and
     * returns whether publishing succeeded.
     */
    private final MqttServerTemplate template;

    /**
     * Used only by sendLimitMessage, to load the ProtectionLimitSetting configuration.
     */
    private final SysConfigApi sysConfigApi;

    /**
     * Publishes the configured limits on one fixed topic shared by all devices. When the setting
     * is absent or has no limits, nothing is sent, and the caller gets no sign of this.
     */
    public void sendLimitMessage() {
        ProtectionLimitSetting protectionLimitSetting = sysConfigApi.getConfig(ProtectionLimitSetting.class);
        if (Objects.isNull(protectionLimitSetting)) {
            return;
        }
        List<ProtectionLimitBody> limits = protectionLimitSetting.getLimits();
        if (CollectionUtils.isEmpty(limits)) {
            return;
        }
        ProtectionLimitsMessage protectionLimitsMessage = new ProtectionLimitsMessage();
        // Id and timestamp both come from the clock but are read in two separate calls, so they
        // can differ by a millisecond.
        protectionLimitsMessage.setId(System.currentTimeMillis());
        protectionLimitsMessage.setVersion("1.0.0");
        protectionLimitsMessage.setTMs(System.currentTimeMillis());
        protectionLimitsMessage.setUpsBackupFull(500L);
        protectionLimitsMessage.setLimits(limits);
        String protectionLimitsMessageJson = JSONUtil.toJsonStr(protectionLimitsMessage);
        String topic = "/api/1.0/ups/setting/protectionLimits";
        boolean result = template.publishAll(topic, protectionLimitsMessageJson.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendLimitMessage={} to topic={},qos={},result={}<<<", protectionLimitsMessageJson, topic, MqttQoS.QOS1, result);
    }

    /**
     * Maps the raw data map, keyed by DataTag names, onto four integer measures plus a status,
     * then publishes them on that UPS's topic. For example, upsId "ups1" gives
     * /api/1.0/ups/ups1/sample/measures. A null map sends nothing.
     */
    public void sendDeviceDataMessage(String upsId, Map upsData, boolean isUpsConnected) {
        if (Objects.isNull(upsData)) {
            return;
        }
        UpsDataBody dataDto = new UpsDataBody();
        dataDto.setUpsMode(MapDataConvertUtils.getInteger(DataTag.mode.name(), upsData));
        dataDto.setUpsLoad(MapDataConvertUtils.getInteger(DataTag.loadPercent.name(), upsData));
        dataDto.setBatteryCapacity(MapDataConvertUtils.getInteger(DataTag.batCapacity.name(), upsData));
        dataDto.setBatterySustainTime(MapDataConvertUtils.getInteger(DataTag.batRemainTime.name(), upsData));
        // When the UPS is disconnected, the map's status value is ignored, while the other
        // measures are still read from the map.
        if (isUpsConnected) {
            dataDto.setStatus(MapDataConvertUtils.getInteger(DataTag.status.name(), upsData));
        } else {
            // status reported while the UPS is not connected
            dataDto.setStatus(4);
        }
        RealTimeDataMessage realTimeDataDto = new RealTimeDataMessage();
        realTimeDataDto.setId(upsId);
        realTimeDataDto.setVersion("1.0.0");
        realTimeDataDto.setParams(dataDto);
        String payload = JSONUtil.toJsonStr(realTimeDataDto);
        String topic = MessageFormat.format("/api/1.0/ups/{0}/sample/measures", upsId);
        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        // Logged at debug, unlike the other sends, so per-sample payloads appear only when debug
        // logging is on.
        log.debug(">>>sendDeviceDataMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }

    /**
     * A null or empty list returns before publishing, so this method never pushes an empty alarm
     * set.
     */
    public void sendDeviceEventMessage(String deviceId, List<Alarm> alarms) {
        if (CollectionUtils.isEmpty(alarms)) {
            return;
        }
        AlarmMessage alarmMessage = new AlarmMessage();
        alarmMessage.setUpsid(deviceId);
        alarmMessage.setAlarms(alarms);
        String topic = MessageFormat.format("/api/1.0/ups/{0}/alarm/activeAlarms", deviceId);
        String payload = JSONUtil.toJsonStr(alarmMessage);
        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendDeviceEventMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }

    /**
     * Wraps one command in a single-element list and publishes it to the shutdownCmd topic of
     * shutdownId. It is the only sender that returns the publish result to its caller.
     */
    public boolean sendShutdownCommandMessage(String shutdownId, String agentName, String state, String type, String reason, Integer remainTime) {
        ShutdownCmdMessage shutdownCmdMessage = new ShutdownCmdMessage();
        // 设置唯一id
        shutdownCmdMessage.setId(System.currentTimeMillis());
        shutdownCmdMessage.setAgentName(agentName);
        shutdownCmdMessage.setVersion("1.0.0");
        shutdownCmdMessage.setTMs(System.currentTimeMillis());
        CommandBody cmd = new CommandBody();
        cmd.setType(type);
        cmd.setReason(reason);
        cmd.setState(state);
        cmd.setRemainTime(remainTime);

        List<CommandBody> cmdList = new ArrayList<>();
        cmdList.add(cmd);
        shutdownCmdMessage.setCmds(cmdList);

        // shutdownId selects the topic while agentName travels only in the payload.
        String topic = MessageFormat.format("/api/1.0/client/setting/{0}/shutdownCmd", shutdownId);
        String payload = JSONUtil.toJsonStr(shutdownCmdMessage);
        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendShutdownCommandMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
        return result;
    }

    /**
     * Copies each argument into one SettingChangeMessage without any checks and publishes it to
     * the change topic of clientId. The result is only logged.
     */
    public void sendSettingChange(String clientId, String agentName, Integer shutdownDelay, Integer shutdownDuration, Integer action,
                                  String powerSourceId, Integer powerSourceLet, String serialNumber, String model, String alias, String cluster,
                                  List<SpsPowerSourceVo> devices, boolean isDelete) {
        SettingChangeMessage settingChangeMessage = new SettingChangeMessage();
        settingChangeMessage.setAgentName(agentName);
        // 唯一id
        settingChangeMessage.setTimekey(System.currentTimeMillis());
        // The power source outlet number travels in the message's segment field.
        settingChangeMessage.setSegment(powerSourceLet);
        settingChangeMessage.setPowerSourceId(powerSourceId);
        settingChangeMessage.setShutdownDelay(shutdownDelay);
        settingChangeMessage.setAction(action);
        settingChangeMessage.setShutdownDuration(shutdownDuration);
        settingChangeMessage.setDevices(devices);
        settingChangeMessage.setAlias(alias);
        settingChangeMessage.setCluster(cluster);
        settingChangeMessage.setModel(model);
        settingChangeMessage.setSerialNumber(serialNumber);
        settingChangeMessage.setIsDelete(isDelete);

        String payload = JSONUtil.toJsonStr(settingChangeMessage);
        String topic = MessageFormat.format("/api/1.0/winpower/setting/{0}/change", clientId);
        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendSettingChange message = {} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }
}
