/*
 * Builds outgoing MQTT messages from stored configuration, UPS readings, alarm lists or explicit
 * settings, and sends each one to every subscribed client with publishAll at QoS 1. Each method
 * fills a message object, serializes it to JSON with Hutool's JSONUtil and encodes it as UTF-8. It
 * then puts ids into the topic with MessageFormat and logs the publish result. No state is kept
 * between calls beyond the two injected collaborators. Only sendShutdownCommand hands the publish
 * result back to its caller.
 */
package com.elneza.wp.common.sps.sender;

import cn.hutool.core.map.MapUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.common.core.constant.ups.UpsConstants;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.sps.message.alarm.ActiveAlarm;
import com.elneza.wp.common.sps.message.alarm.ActiveAlarmMessage;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimit;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitMessage;
import com.elneza.wp.common.sps.message.protectionlimits.ProtectionLimitSetting;
import com.elneza.wp.common.sps.message.sample.UpsSampleMessage;
import com.elneza.wp.common.sps.message.sample.UpsSampleParams;
import com.elneza.wp.common.sps.message.setting.SettingChangeMessage;
import com.elneza.wp.common.sps.message.shutdown.ShutdownCommand;
import com.elneza.wp.common.sps.message.shutdown.ShutdownCommandMessage;
import com.elneza.wp.rest.model.device.DeviceInfo;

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

/**
 * 说明: 消息发送
 *
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class MessageSender {

    /**
     * Server-side MQTT template injected through the Lombok-generated constructor; its publishAll
     * returns a boolean that each method logs.
     */
    private final MqttServerTemplate template;

    /**
     * Source of the stored ProtectionLimitSetting, the only configuration read here.
     */
    private final SysConfigApi sysConfigApi;

    /**
     * 保护阈值发送
     */
    public void sendProtectionLimits() {
        // Nothing is published when no setting is stored or when CollectionUtils2 reports its
        // limit list as empty.
        ProtectionLimitSetting limitSetting = sysConfigApi.getConfig(ProtectionLimitSetting.class);
        if (Objects.isNull(limitSetting)) {
            return;
        }
        List<ProtectionLimit> limitList = limitSetting.getLimits();
        if (CollectionUtils2.isEmpty(limitList)) {
            return;
        }
        ProtectionLimitMessage limitMessage = new ProtectionLimitMessage();
        // Id and tMs come from two separate clock reads, both in epoch milliseconds, so they can
        // differ slightly.
        limitMessage.setId(System.currentTimeMillis());
        limitMessage.setVersion("1.0.0");
        limitMessage.setTMs(System.currentTimeMillis());
        limitMessage.setUpsBackupFull(500L);
        limitMessage.setLimits(limitList);

        String message = JSONUtil.toJsonStr(limitMessage);
        String topic = "/api/1.0/ups/setting/protectionLimits";
        // The topic is fixed, so every subscriber receives the same full list of limits.
        boolean result = template.publishAll(topic, message.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendLimitMessage={} to topic={},qos={},result={}<<<", message, topic, MqttQoS.QOS1, result);
    }

    /**
     * 发送 ups 采样数据
     */
    public void sendUpsData(String upsId, Map<String, String> upsData, boolean isUpsConnected) {
        // A null map sends nothing. An empty map still sends, with each reading that
        // MapUtil.getInt cannot find left null.
        if (Objects.isNull(upsData)) {
            return;
        }

        UpsSampleParams sampleParams = new UpsSampleParams();
        sampleParams.setUpsMode(MapUtil.getInt(upsData, DataTag.mode.name()));
        sampleParams.setUpsLoad(MapUtil.getInt(upsData, DataTag.loadPercent.name()));
        sampleParams.setBatteryCapacity(MapUtil.getInt(upsData, DataTag.batCapacity.name()));
        sampleParams.setBatterySustainTime(MapUtil.getInt(upsData, DataTag.batRemainTime.name()));

        // When the UPS is disconnected, the stored status is replaced by the comm-lost constant,
        // while mode, load, capacity and remaining time are still read from the map as given.
        if (isUpsConnected) {
            sampleParams.setStatus(MapUtil.getInt(upsData, DataTag.status.name()));
        } else {
            // ups 未连接时的状态码
            sampleParams.setStatus(UpsConstants.UPS_STATUS_COMM_LOST);
        }

        UpsSampleMessage message = new UpsSampleMessage();
        message.setId(upsId);
        message.setVersion("1.0.0");
        message.setParams(sampleParams);

        String payload = JSONUtil.toJsonStr(message);
        // For upsId ups1 the topic is /api/1.0/ups/ups1/sample/measures; MessageFormat writes a
        // null id as the text null.
        String topic = MessageFormat.format("/api/1.0/ups/{0}/sample/measures", upsId);
        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        // This send logs at debug level; the other sends log at info.
        log.debug(">>>sendDeviceDataMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }


    /**
     * 发送活动告警
     *
     * @param deviceId 设备id
     * @param alarms   告警数据
     */
    public void sendActiveAlarms(String deviceId, List<ActiveAlarm> alarms) {
        // An empty alarm list publishes nothing, so this method never sends a message with no
        // alarms.
        if (CollectionUtils2.isEmpty(alarms)) {
            return;
        }
        ActiveAlarmMessage message = new ActiveAlarmMessage();
        // The device id goes into both the message's upsid field and the topic; for d7 the topic
        // is /api/1.0/ups/d7/alarm/activeAlarms.
        message.setUpsid(deviceId);
        message.setAlarms(alarms);

        String topic = MessageFormat.format("/api/1.0/ups/{0}/alarm/activeAlarms", deviceId);
        String payload = JSONUtil.toJsonStr(message);

        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendDeviceEventMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }

    /**
     * 发送关机指令
     *
     * @param shutdownId  关机主题id
     * @param agentName   agentName
     * @param state       状态
     * @param type        命令类型
     * @param reason      原因
     * @param remainTime  剩余时间
     */
    public boolean sendShutdownCommand(String shutdownId, String agentName, String state, String type, String reason, Integer remainTime) {
        ShutdownCommandMessage message = new ShutdownCommandMessage();
        message.setId(System.currentTimeMillis());
        message.setAgentName(agentName);
        message.setVersion("1.0.0");
        message.setTMs(System.currentTimeMillis());

        // Each call sends exactly one command, wrapped in a one-element list as the message's
        // cmds.
        ShutdownCommand shutdownCommand = new ShutdownCommand();
        shutdownCommand.setType(type);
        shutdownCommand.setReason(reason);
        shutdownCommand.setState(state);
        shutdownCommand.setRemainTime(remainTime);

        List<ShutdownCommand> shutdownCommands = new ArrayList<>();
        shutdownCommands.add(shutdownCommand);

        message.setCmds(shutdownCommands);

        // The topic is addressed by shutdownId, not agentName; shutdownId s1 gives
        // /api/1.0/client/setting/s1/shutdownCmd.
        String topic = MessageFormat.format("/api/1.0/client/setting/{0}/shutdownCmd", shutdownId);

        String payload = JSONUtil.toJsonStr(message);

        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);
        log.info(">>>sendShutdownCommandMessage={} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);

        // The boolean from publishAll is returned unchanged, and no retry happens here.
        return result;
    }

    /**
     * 发送设置变更
     *
     * @param clientId         clientId
     * @param agentName        agentName
     * @param shutdownDelay    关机延迟
     * @param shutdownDuration 关机时长
     * @param action           动作
     * @param powerSourceId    电源id
     * @param powerSourceLet   电源分段
     * @param serialNumber     序列号
     * @param model            型号
     * @param alias            别名
     * @param cluster          集群
     * @param devices          设备列表
     * @param isDelete         是否删除
     */
    public void sendSettingChange(String clientId, String agentName, Integer shutdownDelay, Integer shutdownDuration, Integer action,
                                  String powerSourceId, Integer powerSourceLet, String serialNumber, String model,
                                  String alias, String cluster, List<DeviceInfo> devices, boolean isDelete) {

        SettingChangeMessage message = new SettingChangeMessage();
        message.setAgentName(agentName);
        // The timekey is the build time in epoch milliseconds.
        message.setTimekey(System.currentTimeMillis());
        // The powerSourceLet parameter is stored under the message's segment field.
        message.setSegment(powerSourceLet);
        message.setPowerSourceId(powerSourceId);
        message.setShutdownDelay(shutdownDelay);
        message.setAction(action);
        message.setShutdownDuration(shutdownDuration);
        message.setDevices(devices);
        message.setAlias(alias);
        message.setCluster(cluster);
        message.setModel(model);
        message.setSerialNumber(serialNumber);
        // The isDelete flag travels inside this same change message, so deletions go out on this
        // topic too.
        message.setIsDelete(isDelete);

        String payload = JSONUtil.toJsonStr(message);
        // The listener above turns this same topic form into a SettingChangeEvent when a client
        // publishes it. clientId c1 gives /api/1.0/winpower/setting/c1/change. A clientId
        // containing a slash yields a topic that the listener's pattern does not match.
        String topic = MessageFormat.format("/api/1.0/winpower/setting/{0}/change", clientId);

        boolean result = template.publishAll(topic, payload.getBytes(StandardCharsets.UTF_8), MqttQoS.QOS1);

        log.info(">>>sendSettingChange message = {} to topic={},qos={},result={}<<<", payload, topic, MqttQoS.QOS1, result);
    }
}
