/*
 * Bundles a device record with its credential, MQTT auth info and monitoring setting as one event;
 * Lombok adds the constructor in field order plus accessors.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class AddDeviceEvent {
    private AssetDeviceDao deviceDao;
    private DeviceCredentialDao deviceCredentialDao;
    private MqttDeviceAuthInfoDao mqttDeviceAuthInfoDao;
    private MonitoringSetting monitoringSetting;
}
