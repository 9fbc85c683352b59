/*
 * Brings each MQTT device to a ready state in three stages. First it reconnects with backoff, then
 * it subscribes to the device topics, then it publishes this client's identification and
 * communication state. sendOneCycleCommands skips a device whose previous cycle is still running,
 * or which is already opened, connected, subscribed and published. Otherwise it runs sendOneDevice
 * on a virtual thread, with the in-progress flag set around the call. Progress is held in flags on
 * MqttParameters, so a stage that fails leaves its flag unset and is tried again on a later cycle.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONObject;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.comms.channel.MqttChannel;
import com.elneza.wp.comms.spec.mqtt.model.MqttParameters;
import com.elneza.wp.comms.spec.mqtt.util.MqttConnectUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import brasanex.tool.OSystem;

@Slf4j
@Component
public class MqttPollingHandler {

    /**
     * Looked up from the Spring context on each call, so callers get the container-managed bean.
     */
    public static MqttPollingHandler getInstance() {
        return SpringUtil.getBean(MqttPollingHandler.class);
    }

    public void sendOneCycleCommands(Map<String, DeviceData> deviceDataMap, Map<String, MqttChannel> mqttChannelsMap, Map<String, MqttParameters> mqttParametersMap) {
        for (DeviceData deviceData : deviceDataMap.values()) {
            // 这里的队列和指令集可能为空，表示当前已停止轮询
            MqttChannel mqttChannel = mqttChannelsMap.get(deviceData.getAssetDeviceDao().getId());
            MqttParameters mqttParameters = mqttParametersMap.get(deviceData.getAssetDeviceDao().getId());
            if (!ObjectUtil.isAllNotEmpty(mqttParameters,mqttChannel)) continue;
            String deviceIp = deviceData.getAssetDeviceDao().getIp();

            // Once all four readiness conditions hold, the device is left alone. If any of them
            // turns false, the device becomes eligible again on a later cycle.
            if (mqttParameters.isIsgOneCyclePollingOnGoing() || (mqttChannel.isOpened() && mqttParameters.isMqttConnectComplete() && mqttParameters.isSubscribed() && mqttParameters.isWinpowerInfoPublished())) {
                //上次轮询还未完成，或已完成连接、订阅和发布，不做轮询。
                continue;
            }
            log.debug("{} mqttChannel isOpened；{}", deviceIp, mqttChannel.isOpened());
            log.debug("{} mqttParameters；{}", deviceIp, JsonUtils.objectToJsonString(mqttParameters));
            // The in-progress flag is what the skip check above reads, so it is set before the
            // thread starts.
            mqttParameters.setIsgOneCyclePollingOnGoing(true);
            // 使用虚拟线程异步处理单个设备
            VThreadUtils.start(() -> {
                    sendOneDevice(deviceData, mqttChannel, mqttParameters);
                    mqttParameters.setIsgOneCyclePollingOnGoing(false);
            });
        }
    }


    /**
     * Each call goes as far as the current state allows: reconnect, then subscribe, then publish.
     */
    private void sendOneDevice(DeviceData deviceData, MqttChannel mqttChannel, MqttParameters mqttParameters) {
        // A reconnect is tried only when the channel is closed, the backoff time has passed and
        // fewer than 20 client connect failures are counted. The next allowed time is set before
        // trying, from the retry count as it stands. A count of 0 allows an immediate retry, 2
        // gives 6000 ms, and the cap of 5 gives 15000 ms.
        String deviceIp = deviceData.getAssetDeviceDao().getIp();
        // ClientConnectFailureCounter达到20次后不再重连
        if (!mqttChannel.isOpened() && System.currentTimeMillis() >= mqttParameters.getNextTimeToReConnect() && mqttParameters.getClientConnectFailureCounter() < 20) {
            // 如果连接失败，需要隔几秒进行重连
            mqttParameters.setNextTimeToReConnect(System.currentTimeMillis() + 3000L * mqttParameters.getReConnectTimes());
            try {
                // 尝试重新连接
                mqttChannel.connect();
                // A successful open clears all three connect-failure alarms, whichever was raised
                // before.
                if (mqttChannel.isOpened() ) {
                    //连接成功后清除连接失败告警
                    EventHandler.clearAlarm(EventCode.ConnectFailureForUnknownCa, deviceData);
                    EventHandler.clearAlarm(EventCode.ConnectFailureForBadCert, deviceData);
                    EventHandler.clearAlarm(EventCode.ConnectFailureForOtherReason, deviceData);
                }
            } catch (Exception e) {
                // The failure text picks the alarm. The TLS alerts unknown_ca and bad_certificate
                // get their own codes, and text containing ignore raises nothing. Anything else
                // raises the general alarm with the message cut to at most 500 characters, using
                // toString when there is no message.
                String msg = e.toString();
                if (msg.contains("unknown_ca")){
                    EventHandler.setAlarm(EventCode.ConnectFailureForUnknownCa, deviceData);
                } else if (msg.contains("bad_certificate")) {
                    EventHandler.setAlarm(EventCode.ConnectFailureForBadCert, deviceData);
                }else if (msg.contains("ignore")){
                    //包含ignore的错误不告警
                }else {
                    String errorMsg = e.getMessage() == null ? msg : e.getMessage();
                    int len = Math.min(errorMsg.length() ,500);
                    EventHandler.setAlarm(EventCode.ConnectFailureForOtherReason,deviceData, errorMsg.substring(0, len), null);
                }
            }
            log.debug("{} MQTT reconnect,  isOpened： {} isOpening:{}", deviceIp, mqttChannel.isOpened(), mqttChannel.isOpening());

            // After a failed attempt the retry count rises by one, up to 5; for example, 2 becomes
            // 3. From 3 on, every failed attempt reports communication lost.
            if (!mqttChannel.isOpened()) {
                // 增加重连次数，计算方式(当前重连次数 + 1)，最多5次
                int reconnectTimes = Math.min(mqttParameters.getReConnectTimes() + 1, 5);
                mqttParameters.setReConnectTimes(reconnectTimes);

                if (reconnectTimes >= 3) {
                    // 重连失败达到3次时，发送通讯失败告警
                    EventHandler.communicationLost(deviceData);
                }
            }
        }

        //订阅topic
        if (mqttChannel.isOpened() && mqttParameters.isMqttConnectComplete()) {
            //如果之前没有订阅，则订阅topic
            if (!mqttParameters.isSubscribed()) {
                // Subscribing needs an open channel and a completed MQTT connect, and runs until
                // it has once succeeded. isM2Card picks the topic version prefix. Every topic uses
                // QoS 1, and # and + are the standard MQTT multi-level and single-level wildcards.
                try {
                    if (mqttParameters.isM2Card()){
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/backupSystem/powerBank/status", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/status", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/environment/measures", 1);
                        mqttChannel.subscribeMessage("monitoringService/pdcData", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/1/measures", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/2/measures", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerDistributions/1/outputs/1/phases/3/measures", 1);

                        mqttChannel.subscribeMessage("mbdetnrs/1.0/sensors/devices", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/sensors/#", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerService/suppliers",1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/powerService/suppliers/+/schedule", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/1.0/alarmService/activeAlarms", 1);
                    }else {
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/backupSystem/powerBank/status", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/status", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/environment/measures", 1);
                        mqttChannel.subscribeMessage("monitoringService/pdcData", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/1/measures", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/2/measures", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerDistributions/1/outputs/1/phases/3/measures", 1);

                        mqttChannel.subscribeMessage("mbdetnrs/2.0/sensors/devices", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/sensors/#", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerService/suppliers",1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/powerService/suppliers/+/schedule", 1);
                        mqttChannel.subscribeMessage("mbdetnrs/2.0/alarmService/activeAlarms", 1);
                    }
                    // The flag is set only after every subscribe has returned. A failure part way
                    // leaves it false, so the whole list is subscribed again on a later attempt.
                    mqttParameters.setSubscribed(true);
                    log.debug("Subscribe MQTT topic OK:{}", deviceIp);
                } catch (Exception e) {
                    // 如果订阅过程发生异常则断开连接, 进行自动重连
                    mqttParameters.disconnect();
                    log.error("{} Subscribe MQTT topic error:{}", deviceIp, e.getMessage());
                }
            }

            //订阅之后，需要发布连接信息
            if (mqttParameters.isSubscribed() && !mqttParameters.isWinpowerInfoPublished()) {
                // Publishing starts only after a successful subscription. The identification JSON
                // carries the configured name with the host name, and a URL built from this host's
                // IPv4 address and the server.port property.
                try {
                    ApplicationConfig applicationConfig = SpringUtil.getBean(ApplicationConfig.class);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.set("type", "wp");
                    jsonObject.set("vendor", "-");
                    jsonObject.set("product", "wp");
                    jsonObject.set("version", applicationConfig.getVersion());
                    jsonObject.set("operatingSystem",OSystem.getOsName());
                    jsonObject.set("name", applicationConfig.getName() + "-" + IpUtils.getHostName());
                    jsonObject.set("location", "-");
                    String port = SpringUtil.getApplicationContext().getEnvironment().getProperty("server.port");
                    jsonObject.set("link", "https://" + IpUtils.getWinpowerIpv4() + ":" + port);

                    //发送系统信息
                    String clientId = MqttConnectUtils.getMqttClientConnectionInfo().getClientId();
                    String topicUrl = mqttParameters.isM2Card()? "mbdetnrs/1.0/protectionService/clients/%s/identification" :"mbdetnrs/2.0/protectionService/clients/%s/identification";
                    String topic = String.format(topicUrl, clientId);
                    mqttChannel.publishMessage(jsonObject.toString().getBytes(StandardCharsets.UTF_8), 1, topic);
                    log.debug("{} PUB_TOPIC_REGISTER_AGENT send OK {}", deviceIp, jsonObject);

                    //发送连接信息
                    // 报文示例：{"state": "ok"}
                    topicUrl = mqttParameters.isM2Card()? "mbdetnrs/1.0/protectionService/clients/%s/communication" :"mbdetnrs/2.0/protectionService/clients/%s/communication";
                    topic = String.format(topicUrl, clientId);
                    String data = "{\"state\": \"ok\"}";
                    mqttChannel.publishMessage(data.getBytes(StandardCharsets.UTF_8), 1, topic);
                    log.debug("{} PUB_TOPIC_CONNECTION send OK", deviceIp);

                    //标记连接信息已发布，重置重连次数
                    mqttParameters.setWinpowerInfoPublished(true);
                    mqttParameters.setReConnectTimes(0);
                } catch (Exception e) {
                    // 如果发送过程发生异常则断开连接, 进行自动重连
                    mqttParameters.disconnect();
                    // A publish failure disconnects and leaves the published flag false, so
                    // publishing is tried again once the channel is back.
                    log.error("{} Publish connection topic error:{}", deviceIp, e.getMessage());
                }
            }
        }
    }

}
