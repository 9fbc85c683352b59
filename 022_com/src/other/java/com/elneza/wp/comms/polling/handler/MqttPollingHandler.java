/*
 * Drives MQTT device connections one step per poll. pollDevices scans every device, skips those
 * lacking a channel or parameters or already fully set up, and hands the rest to the thread pool.
 * pollDevice reconnects with a growing delay and raises or clears connection alarms, subscribes to
 * the device's topics, and publishes this application's identification and an ok state. Progress
 * is kept in each device's MqttParameters flags, so completed steps are skipped on later polls; a
 * failed subscribe or publish calls reset on those parameters.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.MqttChannel;
import com.elneza.wp.comms.spec.mqtt.model.MqttParameters;
import com.elneza.wp.comms.spec.mqtt.connection.MqttConnectionInfo;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.utils.BeanCopyUtil2;
import com.elneza.wp.common.core.utils.ThreadPoolUtils2;
import com.elneza.wp.common.core.utils.ip.IpUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import brasanex.config.AppConfig;

@Slf4j
@Component
public class MqttPollingHandler {

    /**
     * Looks the bean up in the Spring context, so static callers get the container-managed
     * instance.
     */
    public static MqttPollingHandler getInstance() {
        return SpringUtil.getBean(MqttPollingHandler.class);
    }

    public void pollDevices(Map<String, DeviceData> deviceDatas,
                            Map<String, MqttChannel> mqttChannels,
                            Map<String, MqttParameters> mqttParameters) {

        for (DeviceData deviceData : deviceDatas.values()) {
            // Channel and parameters are both keyed by the device's asset id.
            final MqttChannel mqttClient = mqttChannels.get(deviceData.getAssetDeviceDao().getId());
            final MqttParameters mqttParameter = mqttParameters.get(deviceData.getAssetDeviceDao().getId());

            // Continues only when both the parameters and the channel are present and non-empty.
            if (!ObjectUtil.isAllNotEmpty(mqttParameter, mqttClient)) {
                continue;
            }

            String ip = deviceData.getAssetDeviceDao().getIp();

            // && binds tighter than ||, so the device is skipped if a poll task is still running
            // for it, or if it is open, connected, subscribed and has already published its info.
            if (mqttParameter.isIsgOneCyclePollingOnGoing()
                    || mqttClient.isOpened() && mqttParameter.isMqttConnectComplete()
                    && mqttParameter.isSubscribed() && mqttParameter.isWinpowerInfoPublished()) {
                continue;
            }

            log.debug("{} mqttChannel isOpened；{}", ip, mqttClient.isOpened());
            log.debug("{} mqttParameters；{}", ip, BeanCopyUtil2.toJsonString(mqttParameter));

            // Set before handing off, so polls arriving while the task runs skip this device; the
            // task clears it after pollDevice returns.
            mqttParameter.setIsgOneCyclePollingOnGoing(true);
            ThreadPoolUtils2.execute(() -> {
                pollDevice(deviceData, mqttClient, mqttParameter);
                mqttParameter.setIsgOneCyclePollingOnGoing(false);
            });

        }
    }

    private void pollDevice(DeviceData deviceData, MqttChannel mqttChannel, MqttParameters mqttParameter) {
        String ip = deviceData.getAssetDeviceDao().getIp();

        if (!mqttChannel.isOpened()) {
            // Reconnects only once the backoff time has passed and while the failure counter,
            // which this method never changes, is below 20.
            if (System.currentTimeMillis() >= mqttParameter.getNextTimeToReConnect()
                    && mqttParameter.getClientConnectFailureCounter() < 20) {

                // The next attempt time is set before connecting, so the delay holds whatever the
                // outcome: reConnectTimes 0 allows a retry on the next poll, 2 waits 6000 ms, and
                // the cap of 5 gives at most 15000 ms.
                mqttParameter.setNextTimeToReConnect(System.currentTimeMillis() + 3000L * mqttParameter.getReConnectTimes());

                try {
                    mqttChannel.connect();
                    if (mqttChannel.isOpened()) {
                        // reset device all three MQTT-related warnings
                        AlarmChecker.clearAlarm(EventCode.ConnectFailureForUnknownCa, deviceData);
                        AlarmChecker.clearAlarm(EventCode.ConnectFailureForBadCert, deviceData);
                        AlarmChecker.clearAlarm(EventCode.ConnectFailureForOtherReason, deviceData);
                    }
                } catch (final Exception ex) {
                    // Classifies the failure by searching the exception's toString text, which
                    // holds its class name and message.
                    final String message = ex.toString();
                    if (message.contains("unknown_ca")) {
                        AlarmChecker.raiseAlarm(EventCode.ConnectFailureForUnknownCa, deviceData);
                    } else if (message.contains("bad_certificate")) {
                        AlarmChecker.raiseAlarm(EventCode.ConnectFailureForBadCert, deviceData);
                    } else if (!message.contains("ignore")) {
                        // Falls back to the toString text when the message is null and keeps at
                        // most 500 characters, so a 1200-character message is cut to its first
                        // 500.
                        final String exMsg = ex.getMessage() != null ? ex.getMessage() : message;
                        final int len = Math.min(exMsg.length(), 500);
                        AlarmChecker.raiseAlarmWithDetail(EventCode.ConnectFailureForOtherReason, deviceData, exMsg.substring(0, len), null);
                    }
                }
                log.debug("{} MQTT reconnect,  isOpened： {} isOpening:{}", ip, mqttChannel.isOpened(), mqttChannel.isOpening());

                // Counts a failed attempt, capped at 5: the count goes 1, 2, 3, 4, 5 and then
                // stays at 5, and a connect-failure report is made on the third failure and every
                // one after it.
                if (!mqttChannel.isOpened()) {
                    int reConnectTimes = mqttParameter.getReConnectTimes();
                    reConnectTimes = Math.min(reConnectTimes + 1, 5);
                    mqttParameter.setReConnectTimes(reConnectTimes);
                    if (reConnectTimes >= 3) {
                        // 连接设备重试三次失败
                        AlarmChecker.reportConnectFailure(deviceData);
                    }
                }
            }
        }

        // Topic setup needs an open channel and a completed connection; a reconnect made earlier
        // in this same call can reach it straight away.
        if (mqttChannel.isOpened() && mqttParameter.isMqttConnectComplete()) {
            if (!mqttParameter.isSubscribed()) {
                try {
                    // Both branches subscribe to the same twelve topics at QoS 1 and differ only
                    // in the 1.0 or 2.0 version segment, except monitoringService/pdcData, which
                    // both share; + and # are the MQTT single-level and multi-level wildcards.
                    if (mqttParameter.isM2Card()) {
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/backupSystem/powerBank/status", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/status", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/environment/measures", 1);
                        mqttChannel.subscribe("monitoringService/pdcData", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/1/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/2/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/3/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/sensors/devices", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/sensors/#", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerService/suppliers", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/powerService/suppliers/+/schedule", 1);
                        mqttChannel.subscribe("mbdetnrs/1.0/alarmService/activeAlarms", 1);
                    } else {
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/backupSystem/powerBank/status", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/status", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/environment/measures", 1);
                        mqttChannel.subscribe("monitoringService/pdcData", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/1/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/2/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/3/measures", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/sensors/devices", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/sensors/#", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerService/suppliers", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/powerService/suppliers/+/schedule", 1);
                        mqttChannel.subscribe("mbdetnrs/2.0/alarmService/activeAlarms", 1);
                    }

                    // Set only after all twelve subscribe calls return; any exception skips this
                    // and calls reset instead.
                    mqttParameter.setSubscribed(true);

                    log.debug("Subscribe MQTT topic OK:{}", ip);
                } catch (Exception e) {
                    mqttParameter.reset();
                    log.error("{} Subscribe MQTT topic error:{}", ip, e.getMessage());
                }
            }
            // Checked after the subscribe block, so a subscription made in this call lets
            // publishing follow at once.
            if (mqttParameter.isSubscribed() && !mqttParameter.isWinpowerInfoPublished()) {
                try {
                    ApplicationConfig applicationConfig = SpringUtil.getBean(ApplicationConfig.class);
                    JSONObject connectionInformation = new JSONObject();
                    connectionInformation.set("type", "wp");
                    connectionInformation.set("vendor", "-");
                    connectionInformation.set("product", "wp");
                    connectionInformation.set("version", applicationConfig.getVersion());
                    connectionInformation.set("operatingSystem", AppConfig.getOsName());
                    // Joins the configured application name and the host name with a hyphen.
                    connectionInformation.set("name", applicationConfig.getName() + "-" + IpUtils.getHostName());
                    connectionInformation.set("location", "-");
                    String serverPort = SpringUtil.getApplicationContext().getEnvironment().getProperty("server.port");
                    connectionInformation.set("link", "https://" + IpUtils.getWinpowerIpv4()+":"+serverPort);

                    // The same client id goes into both the identification topic and the
                    // communication topic.
                    String mqttClientId = MqttConnectionInfo.getMqttClientConnectionInfo().getClientId();
                    final String publishTopic;
                    if (mqttParameter.isM2Card()) {
                        publishTopic = String.format("mbdetnrs/1.0/protectionService/clients/%s/identification", mqttClientId);
                    } else {
                        publishTopic = String.format("mbdetnrs/2.0/protectionService/clients/%s/identification", mqttClientId);
                    }
                    // Identification is published first, then the ok state, both as UTF-8 JSON at
                    // QoS 1; reConnectTimes is zeroed only after both succeed, so the next
                    // reconnect after a full setup starts without delay.
                    mqttChannel.publish(connectionInformation.toString().getBytes(StandardCharsets.UTF_8), 1, publishTopic);
                    log.debug("{} PUB_TOPIC_REGISTER_AGENT send OK {}", ip, connectionInformation);

                    final String connectTopic;
                    if (mqttParameter.isM2Card()) {
                        connectTopic = String.format("mbdetnrs/1.0/protectionService/clients/%s/communication", mqttClientId);
                    } else {
                        connectTopic = String.format("mbdetnrs/2.0/protectionService/clients/%s/communication", mqttClientId);
                    }
                    mqttChannel.publish("{\"state\": \"ok\"}".getBytes(StandardCharsets.UTF_8), 1, connectTopic);
                    log.debug("{} PUB_TOPIC_CONNECTION send OK", ip);

                    // 发送给当前pdc的信息
                    mqttParameter.setWinpowerInfoPublished(true);
                    //已经连接上
                    mqttParameter.setReConnectTimes(0);
                } catch (Exception e) {
                    // A failure in building the payload or in either publish leaves the published
                    // flag unset and calls reset.
                    mqttParameter.reset();
                    log.error("{} Publish connection topic error:{}", ip, e.getMessage());
                }
            }
        }
    }
}
