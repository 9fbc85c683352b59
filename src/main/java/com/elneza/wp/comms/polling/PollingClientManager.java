/*
 * Keeps a single process-wide registry facade that turns asset device records into polling clients
 * and tears them down again. A serial, USB-serial, HID or shut-serial device gets its own client
 * and channel. A Modbus RTU device on a new-profile protocol shares one client per PollingConfig.
 * Modbus TCP, SNMP and nmc2 devices are all added to one singleton client per protocol.
 * Comms.findPhysical decides whether a client already exists, so a new client is started only the
 * first time. Removal drops the device from any shared client and shuts down the physical client
 * only when no devices are left on it.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.comm.usb.data.UsbDeviceBuffer;
import com.elneza.wp.comms.spec.snmp.constant.SnmpConst;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.Physical;
import com.elneza.wp.comms.channel.HidChannel;
import com.elneza.wp.comms.channel.HidConfig;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.channel.SerialConfig;
import com.elneza.wp.comms.channel.ShutSerialChannel;
import com.elneza.wp.comms.channel.UsbChannel;
import com.elneza.wp.comms.channel.UsbConfig;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.config.ModbusTcpPollingConfig;
import com.elneza.wp.comms.polling.config.MqttPollingConfig;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.config.SnmpPollingConfig;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusNewProfileProvider;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PollingClientManager {
    private static final PollingClientManager INSTANCE = new PollingClientManager();

    private PollingClientManager() {
    }

    public static PollingClientManager getInstance() {
        return INSTANCE;
    }

    public void addNewDeviceAsync(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting) {
        // The device is added on a thread started by VThreadUtils, so the caller does not wait for
        // the channel to connect.
        VThreadUtils.start(() -> addNewDevice(assetDeviceDao, credentialDao, monitoringSetting));
    }

    private synchronized void addNewDevice(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao, MonitoringSetting monitoringSetting) {
        // 非激活状态，设备只做添加数据到缓存
        if (!assetDeviceDao.getIsActive()) {
            DataBuffer.setDeviceData(new DeviceData(assetDeviceDao));
            return;
        }
        Client client = null;
        // Each branch either builds a fresh client or registers the device with a shared one. In
        // the second case client stays null, and nothing is started below.
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial -> {
                SerialConfig serialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.serial.name(), true);
                SerialChannel channel = new SerialChannel(serialConfig);
                client = new SerialPollingClient(channel, new PollingConfig(assetDeviceDao, 3));
            }
            case usbSerial -> {
                UsbConfig usbConfig = new UsbConfig(assetDeviceDao.getVendorId(), assetDeviceDao.getProductId(), assetDeviceDao.getSerialNumber());
                UsbChannel usbChannel = new UsbChannel(usbConfig);
                client = new SerialPollingClient(usbChannel, new PollingConfig(assetDeviceDao, 3));
            }
            case hid -> {
                HidConfig hidConfig = new HidConfig(assetDeviceDao.getVendorId(), assetDeviceDao.getSerialNumber());
                HidChannel hidChannel = new HidChannel(hidConfig);
                client = new HidPollingClient(hidChannel, new PollingConfig(assetDeviceDao, 3));
            }
            case modbusSerial -> {
                SerialConfig modbusSerialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.modbusSerial.name(), false);
                SerialChannel modbusSerialChannel = new SerialChannel(modbusSerialConfig);
                PollingConfig pollingConfig = new PollingConfig(assetDeviceDao, 3);
                // Devices whose protocol is a new-profile key share one ModbusNewRtuPollingClient
                // per PollingConfig. The first device creates it and later ones are added to it.
                // If the registered physical is some other type, the device is not added anywhere.
                if (ModbusNewProfileProvider.getKeys().contains(assetDeviceDao.getProtocolId())) {
                    Physical physical = Comms.getInstance().findPhysical(pollingConfig);
                    if (physical == null) {
                        client = new ModbusNewRtuPollingClient(modbusSerialChannel, pollingConfig);
                        ((ModbusNewRtuPollingClient) client).addDevice(assetDeviceDao);
                    } else if (physical instanceof ModbusNewRtuPollingClient) {
                        ((ModbusNewRtuPollingClient) physical).addDevice(assetDeviceDao);
                    }
                } else {
                    client = new ModbusRtuPollingClient(modbusSerialChannel, pollingConfig);
                }
            }
            case shutSerial -> {
                SerialConfig shutSerialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.shutSerial.name(), true);
                ShutSerialChannel shutSerialChannel = new ShutSerialChannel(shutSerialConfig);
                client = new HidPollingClient(shutSerialChannel, new PollingConfig(assetDeviceDao, 3));
            }
            case modbusTcp -> {
                // The device is always added to the singleton. The singleton is registered, given
                // its interval and started only when no matching ModbusTcpPollingConfig is
                // registered yet.
                ModbusTcpPollingClient.getInstance().addDevice(assetDeviceDao, monitoringSetting);
                // 保证 物理连接只实例一次
                ModbusTcpPollingConfig modbusTcpPollingConfig = new ModbusTcpPollingConfig(monitoringSetting.getModbusTcpPollingInterval());
                if (Comms.getInstance().findPhysical(modbusTcpPollingConfig) == null) {
                    client = ModbusTcpPollingClient.getInstance();
                    Comms.getInstance().addPhysical(ModbusTcpPollingClient.getInstance());
                    ModbusTcpPollingClient.getInstance().updatePollingInterval(monitoringSetting.getModbusTcpPollingInterval());
                }
            }
            case snmp -> {
                SnmpPollingClient.getInstance().addDevice(assetDeviceDao, credentialDao, monitoringSetting);
                int snmpPollingInterval = monitoringSetting.getSnmpPollingInterval();
                // A missing SNMP timeout falls back to 15000 for the config used in the lookup.
                int snmpTimeout = Objects.isNull(monitoringSetting.getSnmpTimeout()) ? SnmpConst.SNMP_TIMEOUT : monitoringSetting.getSnmpTimeout();

                SnmpPollingConfig snmpPollingConfig = new SnmpPollingConfig(snmpPollingInterval, snmpTimeout);
                if (Comms.getInstance().findPhysical(snmpPollingConfig) == null) {
                    client = SnmpPollingClient.getInstance();
                    Comms.getInstance().addPhysical(SnmpPollingClient.getInstance());
                    SnmpPollingClient.getInstance().updatePollingIntervalAndTimeout(monitoringSetting.getSnmpPollingInterval(), monitoringSetting.getSnmpTimeout());
                }
            }
            case nmc2 -> {
                MqttPollingClient.getInstance().addDevice(assetDeviceDao, credentialDao);
                // Like Modbus TCP and SNMP, the MQTT singleton is registered and started only when
                // no physical matches a fresh MqttPollingConfig.
                MqttPollingConfig mqttPollingConfig = new MqttPollingConfig();
                if (Comms.getInstance().findPhysical(mqttPollingConfig) == null) {
                    client = MqttPollingClient.getInstance();
                    Comms.getInstance().addPhysical(MqttPollingClient.getInstance());
                }
            }
            default -> {
                // An unknown connection type returns here, so the device is neither polled nor
                // cached.
                return;
            }
        }
        try {
            if (client != null)
                client.startup();
        } catch (Client.ClientExecutionException e) {
            // A startup failure is only logged, and the device stays as set up above.
            log.error("{} start polling thread error.", assetDeviceDao.getAlias(), e);
        }
    }

    public void removeDevice(AssetDeviceDao assetDevice) {
        // The device is taken out of polling before its cached data is dropped.
        removeFromPollingThread(assetDevice);
        DataBuffer.removeDeviceData(assetDevice.getId());
        // The USB buffer entry is keyed by serial number and is removed only when both vendor and
        // product ids are present.
        if (Objects.nonNull(assetDevice.getVendorId()) && Objects.nonNull(assetDevice.getProductId())) {
            UsbDeviceBuffer.remove(assetDevice.getSerialNumber());
        }
    }

    /**
     * Returns the physical client that was shut down and unregistered, or null when none was,
     * including when a shared client still serves other devices.
     */
    private Physical removeFromPollingThread(AssetDeviceDao assetDevice) {
        EntityConfig config = getConfig(assetDevice);
        if (config != null) {
            Physical physical = Comms.getInstance().findPhysical(config);
            if (physical != null) {
                log.info("执行删除physical Client:{}", config.getDistinguisher());
                if (physical instanceof Client) {
                    boolean isUsb = false;
                    int connectType = assetDevice.getConnectType();
                    // The isUsb flag is true only for usbSerial connections and is passed to
                    // shutdown.
                    if (ConnectionType.usbSerial.getId() == connectType)
                        isUsb = true;
                    ((Client<?>) physical).shutdown(isUsb);
                }
                Comms.getInstance().removePhysical(physical);
            }
            return physical;
        }
        return null;
    }

    /**
     * Not a pure lookup: for shared clients this detaches the device first. It returns a config
     * only when the matching physical client should be torn down, that is, when it now has no
     * devices, and returns null otherwise.
     */
    private EntityConfig getConfig(AssetDeviceDao assetDeviceDao) {
        EntityConfig config = null;
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial, usbSerial, hid, shutSerial ->
                    config = new PollingConfig(assetDeviceDao, 3);
            case modbusSerial -> {
                if (ModbusNewProfileProvider.getKeys().contains(assetDeviceDao.getProtocolId())) {
                    PollingConfig pollingConfig = new PollingConfig(assetDeviceDao, 3);
                    Physical physical = Comms.getInstance().findPhysical(pollingConfig);
                    // If the registered physical is not a ModbusNewRtuPollingClient, config stays
                    // null and nothing is shut down.
                    if (physical instanceof ModbusNewRtuPollingClient modbusPollingClient) {
                        modbusPollingClient.removeDevice(assetDeviceDao);
                        if (!modbusPollingClient.hasDevice()) {
                            config = new PollingConfig(assetDeviceDao, 3);
                        }
                    }
                } else {
                    config = new PollingConfig(assetDeviceDao, 3);
                }
            }
            case modbusTcp -> {
                ModbusTcpPollingClient.getInstance().removeDevice(assetDeviceDao);
                if (!ModbusTcpPollingClient.getInstance().hasDevice()) {
                    // The TCP and SNMP lookups use the fixed values 15 and 15000 rather than the
                    // monitoring settings.
                    config = new ModbusTcpPollingConfig(15);
                }
            }
            case snmp -> {
                SnmpPollingClient.getInstance().removeDevice(assetDeviceDao);
                if (!SnmpPollingClient.getInstance().hasDevice()) {
                    config = new SnmpPollingConfig(15, SnmpConst.SNMP_TIMEOUT);
                }
            }
            case nmc2 -> {
                MqttPollingClient.getInstance().removeDevice(assetDeviceDao);
                if (!MqttPollingClient.getInstance().hasDevice()) {
                    config = MqttPollingClient.getInstance().getConfig();
                }
            }
            default -> {
            }
        }
        return config;
    }

    public void inactiveDevice(AssetDeviceDao assetDeviceDao) {
        // The shutdown request is followed by a wait of up to 5000 ms, checked every 100 ms, for
        // the client to report IDLE. After that the communication-lost event is raised from the
        // cached data.
        Physical physical = removeFromPollingThread(assetDeviceDao);
        if (physical instanceof Client<?>) {
            long now = System.currentTimeMillis();
            while (((System.currentTimeMillis() - now < 5000) && ((Client<?>) physical).getState() != Client.ThreadState.IDLE)) {
                ThreadUtil.safeSleep(100);
            }
        }
        DeviceData deviceData = DataBuffer.getDeviceDataById(assetDeviceDao.getId());
        // Nothing is raised when the device has no cached data.
        if (deviceData != null) {
            EventHandler.communicationLost(deviceData);
        }
    }

    /**
     * Unlike getConfig, this changes no device lists. Every modbusSerial device maps to a
     * PollingConfig, and nmc2 or unknown types return null.
     */
    public Client getClient(AssetDeviceDao assetDeviceDao) {
        EntityConfig config = null;
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial, usbSerial, hid, modbusSerial, shutSerial ->
                    config = new PollingConfig(assetDeviceDao, 3);
            case modbusTcp -> config = new ModbusTcpPollingConfig(15);
            case snmp -> config = new SnmpPollingConfig(15, SnmpConst.SNMP_TIMEOUT);
        }
        if (config != null) {
            Physical physical = Comms.getInstance().findPhysical(config);
            if (physical instanceof Client) {
                return (Client) physical;
            }
        }
        return null;
    }

}
