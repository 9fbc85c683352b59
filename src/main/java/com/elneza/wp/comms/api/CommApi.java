/*
 * Declares the entry points for device communication: starting and stopping polling for devices,
 * and reacting to credential, polling-interval and SNMP trap-port changes. It also covers testing
 * a credential against a host and port, and setup that takes an MQTT client id and certificate
 * password. CommApiImpl delegates each of these to the polling clients.
 */
package com.elneza.wp.comms.api;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;

import java.util.List;
import java.util.Map;

public interface CommApi {

    void initCommThreads(List<AssetDeviceDao> deviceDaoList, Map<String, DeviceCredentialDao> credentialDaoMap, MonitoringSetting monitoringSetting);

    void addDevice(AssetDeviceDao deviceDao, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting);

    void removeDevicesFromPollingThreads(List<AssetDeviceDao> deviceDaoList);

    void updateCredential(DeviceCredentialDao oldCredential, DeviceCredentialDao newCredential, MonitoringSetting monitoringSetting);

    void updatePollingInterval(Integer modbusTcpPollingInterval, Integer snmpPollingInterval, Integer snmpTimeout);

    boolean testCredential(DeviceCredentialDao credentialDao, String ip, int port);

    void init(String mqttClientId, String mqttCertPassWord);

    void updateTrapPort(int newSnmpTrapPort, int oldSnmpTrapPort);

    Boolean isTrapPortInUse();
}
