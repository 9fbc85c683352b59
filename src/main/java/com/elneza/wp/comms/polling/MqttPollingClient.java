/*
 * Polls MQTT devices from one shared client instance. addDevice registers a device's DeviceData,
 * MqttParameters and MqttChannel in three maps keyed by device id. The polling thread passes all
 * three maps to MqttPollingHandler once per cycle, with about 3 s between cycles, until the thread
 * state leaves RUNNING. removeDevice drops the data entry, and for active devices it also
 * unregisters over MQTT and disconnects the channel.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.MqttChannel;
import com.elneza.wp.comms.channel.MqttConfig;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.config.MqttPollingConfig;
import com.elneza.wp.comms.polling.handler.MqttPollingHandler;
import com.elneza.wp.comms.spec.mqtt.model.MqttParameters;
import com.elneza.wp.comms.spec.mqtt.util.MqttConnectUtils;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class MqttPollingClient extends Client<MqttPollingConfig> implements Physical {

    private Map<String, DeviceData> deviceDataMap = new ConcurrentHashMap<>();
    private Map<String, MqttChannel> mqttChannelsMap = new ConcurrentHashMap<>();
    private Map<String, MqttParameters> mqttParametersMap = new ConcurrentHashMap<>();

    /**
     * 单例模式
     */
    private static MqttPollingClient instance = new MqttPollingClient();

    private MqttPollingClient() {
        super(new MqttPollingConfig());
    }

    public static MqttPollingClient getInstance() {
        return instance;
    }

    @Override
    protected void performStartup() {

    }

    @Override
    protected void performCall() {
        // STARTUP is promoted to RUNNING under the instance lock; the loop below runs only while
        // the state stays RUNNING.
        synchronized (this) {
            if (threadState == ThreadState.STARTUP) {
                threadState = ThreadState.RUNNING;
            }
        }

        // thread状态为RUNNING时才进行监听
        while (threadState == ThreadState.RUNNING) {

            try {
                // Exceptions are logged, so one failed cycle does not stop polling.
                MqttPollingHandler.getInstance().sendOneCycleCommands(deviceDataMap, mqttChannelsMap, mqttParametersMap);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Mqtt polling error:" + e.getMessage());
            }


            // 结束线程
            if (threadState == ThreadState.SHUTDOWN) {
                break;
            }

            // 间隔3s调用一次
            ThreadUtil.safeSleep(3000);
        }

        performShutdown();
        // Marks the thread idle only after the loop has ended.
        threadState = ThreadState.IDLE;
    }

    @Override
    protected void performShutdown() {

    }

    public void addDevice(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao) {
        String deviceId = assetDeviceDao.getId();
        // Reuses the DeviceData already held in DataBuffer, so the handler and other readers
        // update the same object. A new one is created and registered only when none exists.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            deviceData = new DeviceData(assetDeviceDao);
            DataBuffer.setDeviceData(deviceData);
        }

        //更新设备数据
        deviceDataMap.put(assetDeviceDao.getId(), deviceData);

        // Each add replaces the device's parameters with a fresh object, which is shared with the
        // new channel.
        MqttParameters mqttParameters = new MqttParameters();
        mqttParametersMap.put(assetDeviceDao.getId(), mqttParameters);

        MqttConfig mqttConfig = new MqttConfig(deviceData.getAssetDeviceDao().getIp(), deviceData.getAssetDeviceDao().getPort(), credentialDao);
        MqttChannel mqttChannel = new MqttChannel(mqttConfig, deviceData, mqttParameters);
        // put returns the channel that was replaced, which is disconnected so re-adding a device
        // does not leave the old connection open.
        MqttChannel oldChannel = mqttChannelsMap.put(assetDeviceDao.getId(), mqttChannel);
        if (oldChannel != null) {
            oldChannel.disconnect();
        }

    }

    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        String deviceId = assetDeviceDao.getId();
        // The data entry is always removed; the channel and parameters are removed only for active
        // devices.
        deviceDataMap.remove(deviceId);

        //在活跃状态删除时
        if (assetDeviceDao.getIsActive()) {
            removeDeviceFromPollingThread(deviceId);
        }
    }

    /**
     * If the channel is connected, it first publishes an empty payload to this client's
     * identification topic. The topic's version segment comes from isM2Card: 1.0 for M2 cards,
     * otherwise 2.0. It then disconnects and removes the channel and parameters.
     */
    private void removeDeviceFromPollingThread(String deviceId) {

        MqttChannel mqttChannel = mqttChannelsMap.get(deviceId);
        MqttParameters mqttParameters = mqttParametersMap.get(deviceId);

        try {
            if (mqttChannel.isConnected()) {
                String clientId = MqttConnectUtils.getMqttClientConnectionInfo().getClientId();
                String topicUrl = mqttParameters.isM2Card() ? "mbdetnrs/1.0/protectionService/clients/%s/identification" : "mbdetnrs/2.0/protectionService/clients/%s/identification";
                String topic = String.format(topicUrl, clientId);
                mqttChannel.publishMessage("".getBytes(StandardCharsets.UTF_8), 1, topic);
            }
        } catch (Exception e) {
            log.error("public unregister mqtt topic error " + e.getMessage());
        }

        // Disconnects even when the publish failed.
        mqttChannel.disconnect();

        mqttChannelsMap.remove(deviceId);
        mqttParametersMap.remove(deviceId);
    }

    public boolean hasDevice() {
        // Counts only the data map, so a device removed while inactive is no longer counted.
        return deviceDataMap.size() != 0;
    }
}
