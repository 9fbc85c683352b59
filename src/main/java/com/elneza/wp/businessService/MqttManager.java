/*
 * Handles MQTT client connect and disconnect events. Each event updates the connection status,
 * writes a login log entry, and sets the matching SPS remote device's connection and run state.
 * When a client tied to a remote device comes online, the code also asks for a delayed data push
 * for the device's power source, sends protection limits, and publishes an SpsSettingChangeEvent
 * with the device's current settings. Both handlers run asynchronously.
 */
package com.elneza.wp.businessService;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.MqttClientLoginLogDao;
import com.elneza.wp.bean.event.shutdown.SpsSettingChangeEvent;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.RunState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.mqtt.enums.MqttOnOff;
import com.elneza.wp.common.sps.message.event.SendDeviceDataEvent;
import com.elneza.wp.common.sps.sender.MessageSender;
import com.elneza.wp.service.AssetCompositeDeviceService;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.IMqttClientLoginLogService;
import com.elneza.wp.service.IMqttConnectInfoService;
import com.elneza.wp.service.ShutdownActionService;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.dromara.mica.mqtt.spring.server.event.MqttClientOfflineEvent;
import org.dromara.mica.mqtt.spring.server.event.MqttClientOnlineEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class MqttManager {
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final IMqttConnectInfoService iMqttConnectInfoService;
    private final IMqttClientLoginLogService iMqttClientLoginLogService;
    private final ShutdownActionService iShutdownActionService;
    private final AssetDeviceService iAssetDeviceService;
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;
    private final MessageSender messageSender;

    @Async
    @EventListener
    public void handleMqttClientOnlineEvent(MqttClientOnlineEvent event) {
        log.debug(MqttOnOff.online.name() + ":" + event.getClientId());
        // The status is updated first, for every client id, whether or not it belongs to a remote
        // device.
        iMqttConnectInfoService.updateConnectStatus(event.getClientId(), Boolean.TRUE);

        MqttClientLoginLogDao mqttClientLoginLogDao = new MqttClientLoginLogDao();
        // This helper does more than fill fields: for a known remote device, it also publishes the
        // delayed data event and sends protection limits before the log is saved.
        fillOnlineLogFromRemote(mqttClientLoginLogDao, event);
        mqttClientLoginLogDao.setLogEvent(MqttOnOff.online.name());
        mqttClientLoginLogDao.setClientId(event.getClientId());
        // The online log takes the IP reported by the broker event, while the helper put the
        // remote device's stored IP in remarks.
        mqttClientLoginLogDao.setClientIp(event.getIpAddress());
        mqttClientLoginLogDao.setCreateTimekey(event.getTs());
        iMqttClientLoginLogService.save(mqttClientLoginLogDao);
        AssetRemoteDeviceDao remoteDevice = iAssetRemoteDeviceService.getSpsByClientId(event.getClientId());
        // Clients with no remote device get only the status update and the log entry.
        if (Objects.isNull(remoteDevice)) {
            return;
        }
        iAssetRemoteDeviceService.updateAssetSpsStatus(event.getClientId(), RemoteConnectionState.connected.name(), RunState.running.name());

        SpsSettingChangeEvent changeEvent = new SpsSettingChangeEvent();
        changeEvent.setAssetRemoteDeviceDao(remoteDevice);
        // The power source id is looked up both as a plain device and as a composite device, and
        // the event carries both results; either may be null.
        changeEvent.setAssetDeviceDao(iAssetDeviceService.getById(remoteDevice.getPowerSourceId()));
        changeEvent.setAssetCompositeDeviceDao(iAssetCompositeDeviceService.getById(remoteDevice.getPowerSourceId()));
        // The SPS shutdown action is looked up by the remote device's own id, not by its power
        // source.
        changeEvent.setShutdownActionDao(iShutdownActionService.getOnlyOneShutdownActionDao(remoteDevice.getId(), ShutdownType.SPS.getValue()));
        SpringUtil.publishEvent(changeEvent);
    }

    @Async
    @EventListener
    public void handleMqttClientOfflineEvent(MqttClientOfflineEvent event) {
        iMqttConnectInfoService.updateConnectStatus(event.getClientId(), Boolean.FALSE);
        // On disconnect, the state becomes disconnected and unknown without first checking whether
        // the client is a remote device.
        iAssetRemoteDeviceService.updateAssetSpsStatus(event.getClientId(), RemoteConnectionState.disconnected.name(), RunState.unknown.name());
        MqttClientLoginLogDao mqttClientLoginLogDao = new MqttClientLoginLogDao();
        fillOfflineLogFromRemote(mqttClientLoginLogDao, event);
        mqttClientLoginLogDao.setLogEvent(MqttOnOff.offline.name());
        mqttClientLoginLogDao.setClientId(event.getClientId());
        // Remarks hold the broker's disconnect reason; the client IP is set only for a remote
        // device, from its stored record.
        mqttClientLoginLogDao.setRemarks(event.getReason());
        mqttClientLoginLogDao.setCreateTimekey(event.getTs());
        iMqttClientLoginLogService.save(mqttClientLoginLogDao);
    }

    private void fillOnlineLogFromRemote(MqttClientLoginLogDao logDao, MqttClientOnlineEvent event) {
        AssetRemoteDeviceDao remoteDevice = iAssetRemoteDeviceService.getSpsByClientId(event.getClientId());
        if (Objects.nonNull(remoteDevice)) {
            logDao.setClientName(remoteDevice.getHostname());
            logDao.setClientType(ShutdownType.SPS.getValue());
            logDao.setRemarks(remoteDevice.getIp());

            SendDeviceDataEvent sendDeviceDataEvent = new SendDeviceDataEvent();
            sendDeviceDataEvent.setIsDelay(Boolean.TRUE);
            sendDeviceDataEvent.setDeviceId(remoteDevice.getPowerSourceId());
            SpringUtil.getApplicationContext().publishEvent(sendDeviceDataEvent);
            messageSender.sendProtectionLimits();
        }
    }

    private void fillOfflineLogFromRemote(MqttClientLoginLogDao logDao, MqttClientOfflineEvent event) {
        AssetRemoteDeviceDao remoteDevice = iAssetRemoteDeviceService.getSpsByClientId(event.getClientId());
        if (Objects.nonNull(remoteDevice)) {
            logDao.setClientType(ShutdownType.SPS.getValue());
            logDao.setClientName(remoteDevice.getHostname());
            logDao.setClientIp(remoteDevice.getIp());
        }
    }

}
