/*
 * Implements CommApi by handing each request to the singleton polling clients.
 * PollingClientManager adds and removes devices, while SnmpPollingClient and
 * ModbusTcpPollingClient handle credential, interval and trap-port changes. It keeps no state of
 * its own: device records come from DataBuffer, and startup is split so serial, HID and USB-serial
 * devices start last and one at a time.
 */
package com.elneza.wp.comms.api.impl;

import cn.hutool.extra.spring.SpringUtil;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.comms.api.CommApi;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SnmpPollingClient;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewProfileProvider;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.mqtt.util.MqttConnectUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;
import com.elneza.wp.comms.util.ConnectionTestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CommApiImpl implements CommApi {

    /**
     * The Spring bean, for callers outside injection such as the desktop tool.
     */
    public static CommApiImpl getInstance() {
        return SpringUtil.getBean(CommApiImpl.class);
    }

    /**
     * Works in two passes. Every other connection type is started at once in list order, then the
     * serial, HID and USB-serial devices collected here follow with a 500 ms pause after each. An
     * empty list does nothing.
     */
    public void initCommThreads(List<AssetDeviceDao> deviceDaoList,
            Map<String, DeviceCredentialDao> credentialDaoMap, MonitoringSetting monitoringSetting) {
        List<AssetDeviceDao> usbDeviceList = new ArrayList<>();
        for (AssetDeviceDao assetDevice : deviceDaoList) {
            if (Objects.equals(ConnectionType.serial.getId(), assetDevice.getConnectType())
                    || Objects.equals(ConnectionType.hid.getId(), assetDevice.getConnectType())
                    || Objects.equals(ConnectionType.usbSerial.getId(), assetDevice.getConnectType())) {
                usbDeviceList.add(assetDevice);
            } else {
                initDeviceThread(assetDevice, credentialDaoMap, monitoringSetting);
            }
        }

        // Start the USB device threads one after another
        if (CollectionUtils.isNotEmpty(usbDeviceList)) {
            for (AssetDeviceDao assetDevice : usbDeviceList) {
                initDeviceThread(assetDevice, credentialDaoMap, monitoringSetting);
                ThreadUtil.safeSleep(500); // sleep 500ms after each USB device thread is created
            }
        }
    }

    private void initDeviceThread(AssetDeviceDao assetDevice, Map<String, DeviceCredentialDao> credentialDaoMap,
            MonitoringSetting monitoringSetting) {
        try {
            // A device with no entry in the map is passed on with a null credential.
            DeviceCredentialDao credentialDao = credentialDaoMap.get(assetDevice.getId());
            PollingClientManager.getInstance().addNewDeviceAsync(assetDevice, credentialDao, monitoringSetting);
        } catch (Exception e) {
            // Failures are logged per device, so one bad device does not stop the rest of the
            // startup loop.
            log.error("initCommThreads error : {} {}", assetDevice.getAlias(), e.getMessage());
        }
    }

    /**
     * Unlike the startup path, exceptions from the manager reach the caller.
     */
    public void addDevice(AssetDeviceDao deviceDao, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting) {
        PollingClientManager.getInstance().addNewDeviceAsync(deviceDao, credentialDao, monitoringSetting);
    }

    public void removeDevicesFromPollingThreads(List<AssetDeviceDao> deviceDaoList) {
        for (AssetDeviceDao deviceDao : deviceDaoList) {
            PollingClientManager.getInstance().removeDevice(deviceDao);
        }
    }

    @Override
    public void updateCredential(DeviceCredentialDao oldCredential, DeviceCredentialDao newCredential, MonitoringSetting monitoringSetting) {
        // The device record is looked up by the old credential's device id, so DataBuffer must
        // already hold that device, and both credentials need a non-null type.
        String deviceId = oldCredential.getDeviceId();
        AssetDeviceDao assetDeviceDao = DataBuffer.getDeviceDataById(deviceId).getAssetDeviceDao();
        // Example: old type 2 with new type 1, or old type 1 with new type 2, removes the device
        // from SnmpPollingClient and re-adds it with the new credential.
        if (!oldCredential.getType().equals(newCredential.getType())) {
            //credential type changed: remove the device from the SNMP client
            boolean hasBeenRemoved = false;
            if (oldCredential.getType().intValue() == 2 || newCredential.getType().intValue() == 2) {
                SnmpPollingClient.getInstance().removeDevice(assetDeviceDao);
                hasBeenRemoved = true;
            }
            //regenerate client
            if (hasBeenRemoved) {
                PollingClientManager.getInstance().addNewDeviceAsync(assetDeviceDao, newCredential, monitoringSetting);
            }
        } else {
            // When the type is unchanged, only type 2 is updated in place on the SNMP client;
            // other types are left as they are.
            if (newCredential.getType().intValue() == 2) {
                SnmpPollingClient.getInstance().updateSnmpCredential(deviceId, newCredential, monitoringSetting);
            }
        }
    }

    @Override
    public void updatePollingInterval(Integer modbusTcpPollingInterval, Integer snmpPollingInterval, Integer snmpTimeout) {
        // A null argument leaves that setting unchanged. The SNMP call runs when either of its two
        // values is given and may receive one null.
        if (Objects.nonNull(modbusTcpPollingInterval)) {
            ModbusTcpPollingClient.getInstance().updatePollingInterval(modbusTcpPollingInterval);
        }
        if (Objects.nonNull(snmpPollingInterval) || Objects.nonNull(snmpTimeout)) {
            SnmpPollingClient.getInstance().updatePollingIntervalAndTimeout(snmpPollingInterval, snmpTimeout);
        }
    }

    @Override
    public boolean testCredential(DeviceCredentialDao credentialDao, String ip, int port) {
        return ConnectionTestUtils.testCredential(credentialDao, ip, port);
    }

    @Override
    public void init(String mqttClientId, String mqttCertPassword) {

        // Connection info is set before the Modbus, Brasanex and SNMP profile providers are loaded.
        MqttConnectUtils.initConnectionInfo(mqttClientId, mqttCertPassword);

        // Initialize the profile
        ModbusProfileProvider.init();
        ModbusNewProfileProvider.init();
        BrasanexProfileProvider.init();
        SnmpProtocolProvider.init();
    }

    /**
     * Loads the Modbus and Brasanex profiles only, for the desktop tool, which has no MQTT or SNMP.
     */
    public void init() {
        ModbusProfileProvider.init();
        BrasanexProfileProvider.init();
    }

    @Override
    public void updateTrapPort(int newSnmpTrapPort, int oldSnmpTrapPort) {
        SnmpPollingClient.getInstance().updateTrapPort(newSnmpTrapPort, oldSnmpTrapPort);
    }

    @Override
    public Boolean isTrapPortInUse() {
        return SnmpPollingClient.getInstance().isTrapPortInUse();
    }
}
