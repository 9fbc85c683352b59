/*
 * Eager singleton in front of the polling layer. initCommThreads matches each device to its
 * credential and MQTT auth record by id and hands all three, with the shared monitoring setting,
 * to PollingClientManager. addDevice forwards one device the same way, and
 * removeDevicesFromPollingThreads forwards removals one by one. init loads the protocol profiles.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommApiImpl {
    private static final Logger log = LoggerFactory.getLogger(CommApiImpl.class);
    private static CommApiImpl instance = new CommApiImpl();

    public static CommApiImpl getInstance() {
        return instance;
    }

    /**
     * client初始化
     * @param deviceDaoList
     * @param credentialDaoMap
     * @param mqttDeviceAuthInfoDaoHashMap
     */
    public void initCommThreads(List<AssetDeviceDao> deviceDaoList, Map<String, DeviceCredentialDao> credentialDaoMap,
                                Map<String, MqttDeviceAuthInfoDao> mqttDeviceAuthInfoDaoHashMap, MonitoringSetting monitoringSetting) {
        for (AssetDeviceDao deviceDao : deviceDaoList) {
            // The try is per device: a failure logs the alias and message only, without the stack
            // trace, and the loop moves on to the next device.
            try {
                // A device with no entry in either map is passed on with null for that record.
                DeviceCredentialDao credentialDao = credentialDaoMap.get(deviceDao.getId());
                MqttDeviceAuthInfoDao mqttDeviceAuthInfoDao = mqttDeviceAuthInfoDaoHashMap.get(deviceDao.getId());
                // Every device in the list goes through the same PollingClientManager instance.
                PollingClientManager.getInstance().addNewDeviceAsync(deviceDao, credentialDao, mqttDeviceAuthInfoDao, monitoringSetting);
            } catch (Exception e) {
                log.error("initCommThreads error : " + deviceDao.getAlias() + " " + e.getMessage());
            }
        }
    }

    /**
     * 新增设备，需要新启动轮询线程
     * @param deviceDao
     */
    public void addDevice(AssetDeviceDao deviceDao, DeviceCredentialDao credentialDao,  MqttDeviceAuthInfoDao mqttDeviceAuthInfoDao, MonitoringSetting monitoringSetting) {
        PollingClientManager.getInstance().addNewDeviceAsync(deviceDao, credentialDao, mqttDeviceAuthInfoDao, monitoringSetting);
    }

    /**
     * 从轮询线程中移除设备
     * @param deviceDaoList
     */
    public void removeDevicesFromPollingThreads(List<AssetDeviceDao> deviceDaoList) {
        // There is no try here, so an exception stops the loop and the remaining devices are not
        // removed.
        for (AssetDeviceDao deviceDao : deviceDaoList) {
            PollingClientManager.getInstance().removeDevice(deviceDao);
        }
    }

    /**
     * 初始化协议profile
     */
    public void init() {
        // Loads the Modbus profiles and then the Brasanex protocol profiles.
        ModbusProfileProvider.init();
        BrasanexProfileProvider.init();
    }
    private CommApiImpl() {
    }
}
