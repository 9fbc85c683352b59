/*
 * Starts, stops and reconfigures device polling by delegating to the singleton polling managers,
 * and exposes connection checks and SNMP port changes. During bulk start it defers serial-like
 * devices (serial, HID, USB serial) until every other device has been started. Credential updates
 * decide per credential type whether PollingChannelManager or PollingClientManager owns a device,
 * so a device moves between the two when its type changes to or from 2. Interval and timeout
 * updates go to ModbusTcpPollingClient or PollingChannelManager depending on which argument is
 * set. MQTT security setup also initialises the protocol command profiles.
 */
package com.elneza.wp.comms.api.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.comms.cache.DeviceDataCache;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingChannelManager;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileLoader;
import com.elneza.wp.comms.spec.mqtt.connection.MqttConnectionInfo;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QProtocolCommandProfile;
import com.elneza.wp.comms.spec.snmp.profile.SnmpCommandProfile;
import com.elneza.wp.comms.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * CommApiImpl.
 */
@Slf4j
@Component
public class CommApiImpl implements CommApi {

  @Override
  public void initCommThreads(List<AssetDeviceDao> deviceDaoList, Map<String, DeviceCredentialDao> credentialDaoMap,
      MonitoringSetting monitoringSetting) {

    //initialize serial threads
    List<AssetDeviceDao> serialDeviceList = new ArrayList<>();

    // Single pass: non-serial devices start at once in list order, and serial-like ones are only
    // collected. For example, the list [tcp A, serial B, hid C] starts A first and then B and C.
    for (AssetDeviceDao assetDevice : deviceDaoList) {
      if (Objects.equals(ConnectionType.serial.getId(), assetDevice.getConnectType())
          || (Objects.equals(ConnectionType.hid.getId(), assetDevice.getConnectType()))
          || (Objects.equals(ConnectionType.usbSerial.getId(), assetDevice.getConnectType()))) {

        serialDeviceList.add(assetDevice);
      } else {
        initCommThread(assetDevice, credentialDaoMap, monitoringSetting);
      }
    }

    // Serial-like devices start one at a time with a 500 ms pause after each, so they never start
    // together. Two such devices add about one second to the call.
    if (CollectionUtils2.isNotEmpty(serialDeviceList)) {
      for (AssetDeviceDao assetDevice : serialDeviceList) {
        initCommThread(assetDevice, credentialDaoMap, monitoringSetting);
        ThreadUtil.safeSleep(500);
      }
    }
  }

  /**
   * Catches every exception per device, so one failing device is logged and the remaining devices
   * in the bulk start still run.
   */
  private void initCommThread(AssetDeviceDao assetDevice, Map<String, DeviceCredentialDao> credentialDaoMap,
      MonitoringSetting monitoringSetting) {

    try {
      // A device with no entry in the map passes a null credential to startDevice.
      DeviceCredentialDao deviceCredentialDao = credentialDaoMap.get(assetDevice.getId());
      PollingClientManager.getInstance().startDevice(assetDevice, deviceCredentialDao, monitoringSetting);
    } catch (Exception e) {
      log.error("initCommThreads error : {} {}", assetDevice.getAlias(), e.getMessage());
    }
  }

  @Override
  public void startCommThread(AssetDeviceDao deviceDao, DeviceCredentialDao credentialDao,
      MonitoringSetting monitoringSetting) {
    // Unlike the bulk path, exceptions from startDevice reach the caller here.
    PollingClientManager.getInstance().startDevice(deviceDao, credentialDao, monitoringSetting);
  }

  @Override
  public void removeCommThreads(List<AssetDeviceDao> deviceDaoList) {
    //stop device threads
    for (AssetDeviceDao assetDevice : deviceDaoList) {
      PollingClientManager.getInstance().removeDevice(assetDevice);
    }
  }

  @Override
  public void updateCredential(DeviceCredentialDao oldCredential, DeviceCredentialDao newCredential,
      MonitoringSetting monitoringSetting) {

    String deviceId = oldCredential.getDeviceId();
    AssetDeviceDao deviceDao = DeviceDataCache.getDeviceData(deviceId).getAssetDeviceDao();

    // On a type change, a device whose old type was 2 is removed from PollingChannelManager and
    // restarted via PollingClientManager. A device whose new type is 2 is removed from
    // PollingClientManager and restarted. Any other type change does nothing. If the type is
    // unchanged, only type 2 is updated in place.
    if (!oldCredential.getType().equals(newCredential.getType())) {
      //credential type changed
      //stop old device thread, start new device thread
      boolean isStart = false;
      if (oldCredential.getType() == 2) {
        PollingChannelManager.getInstance().removeDevice(deviceDao);
        isStart = true;
      } else if (newCredential.getType() == 2) {
        PollingClientManager.getInstance().removeDevice(deviceDao);
        isStart = true;
      }
      if (isStart) {
        PollingClientManager.getInstance().startDevice(deviceDao, newCredential, monitoringSetting);
      }
    } else {
      //credential config changed
      if (newCredential.getType() == 2) {
        PollingChannelManager.getInstance().updateDevice(deviceId, newCredential, monitoringSetting);
      }
    }
  }

  @Override
  public void updatePollingSettings(Integer modbusTcpPollingInterval, Integer snmpPollingInterval,
      Integer snmpTimeout) {

    // A null argument leaves that setting unchanged.
    if (Objects.nonNull(modbusTcpPollingInterval)) {
      ModbusTcpPollingClient.getInstance().setPollingInterval(modbusTcpPollingInterval);
    }

    // If either SNMP value is set, both are passed on together, so updateSettings may receive one
    // null.
    if (Objects.nonNull(snmpPollingInterval) || Objects.nonNull(snmpTimeout)) {
      PollingChannelManager.getInstance().updateSettings(snmpPollingInterval, snmpTimeout);
    }
  }

  @Override
  public boolean checkConnection(DeviceCredentialDao credential, String ip, int port) {
    return ConnectionUtil.checkConnection(credential, ip, port);
  }

  @Override
  public void initMqttSecurity(String mqttClientId, String mqttCertPassword) {

    // Security settings are stored before the four profile initialisations, which run in this
    // fixed order.
    MqttConnectionInfo.setSecurity(mqttClientId, mqttCertPassword);
    ModbusProfileLoader.init();
    ModbusCommandProfile.init();
    QProtocolCommandProfile.init();
    SnmpCommandProfile.init();
  }

  @Override
  public void changeSnmpPort(int newPort, int oldPort) {
    PollingChannelManager.getInstance().changePort(newPort, oldPort);
  }

  @Override
  public Boolean isPollingActive() {
    return PollingChannelManager.getInstance().isRunning();
  }

}
