/*
 * Adds, deactivates, removes and looks up the polling clients for devices. addNewDevice chooses a
 * channel and client class from the device's connection type, and starting the client begins its
 * polling loop. Each client registers itself with Comms when built. Later lookups rebuild a
 * PollingConfig from the same AssetDeviceDao and ask Comms to find the matching Physical.
 * removeDevice also drops the device from DataBuffer. inactiveDevice keeps the data but waits for
 * the client to reach IDLE, then marks the device as communication lost.
 */
package com.elneza.wp.comms.polling;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.entity.MqttDeviceAuthInfoDao;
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
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.config.SnmpPollingConfig;
import com.elneza.wp.comms.polling.handler.EventHandler;

import lombok.extern.slf4j.Slf4j;

/**
 * 1）添加/绑定设备
 * 2）禁用设备：属于软删除
 * 3）删除设备
 *
 */
@Slf4j
public class PollingClientManager {

    /**
     * Created eagerly with the class and reached only through getInstance, since the constructor
     * is private.
     */
    private static PollingClientManager instance = new PollingClientManager();

    private PollingClientManager() {
    }

    public static PollingClientManager getInstance() {
        return instance;
    }

    public void addNewDeviceAsync(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao, MqttDeviceAuthInfoDao mqttDeviceAuthInfoDao, MonitoringSetting monitoringSetting) {
        // addNewDevice runs on a thread started by VThreadUtils, so the caller does not wait for
        // the channel to connect, and the boolean result is dropped.
        VThreadUtils.start(() -> {
            addNewDevice(assetDeviceDao, credentialDao, mqttDeviceAuthInfoDao, monitoringSetting);
        });
    }

    /**
     * 添加设备
     *
     * @param assetDeviceDao 设备配置信息
     */
    private boolean addNewDevice(AssetDeviceDao assetDeviceDao, DeviceCredentialDao credentialDao, MqttDeviceAuthInfoDao mqttDeviceAuthInfoDao, MonitoringSetting monitoringSetting) {
        boolean startClientSuccessfully = false;

        // inactive => only added to the DataBuffer, no client is created
        if (!assetDeviceDao.getIsActive()) {
            // The entry is stored so the device's data is still listed. No client, channel or
            // Comms registration is made, and the call counts as a success.
            DataBuffer.setDeviceData(new DeviceData(assetDeviceDao));
            return true;
        }

        Client client = null;

        // Each branch pairs a channel type with a client class; every client gets a PollingConfig
        // built from the device with the value 3.
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {

            case serial:
                SerialConfig serialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.serial.name(), true);
                SerialChannel channel = new SerialChannel(serialConfig);
                client = new SerialPollingClient(channel, new PollingConfig(assetDeviceDao, 3));
                break;

            case usbSerial:
                // USB Serial
                UsbConfig usbConfig = new UsbConfig(assetDeviceDao.getVendorId(), assetDeviceDao.getProductId(), assetDeviceDao.getSerialNumber());
                UsbChannel usbChannel = new UsbChannel(usbConfig);
                client = new SerialPollingClient(usbChannel, new PollingConfig(assetDeviceDao, 3));
                break;

            // A HidChannel is built from vendor id and serial number only; the product id is not
            // used here.
            case hid:
                HidConfig hidConfig = new HidConfig(assetDeviceDao.getVendorId(), assetDeviceDao.getSerialNumber());
                HidChannel hidChannel = new HidChannel(hidConfig);
                client = new HidPollingClient(hidChannel, new PollingConfig(assetDeviceDao, 3));
                break;

            case modbusSerial:
                // The same serial port settings as the serial case, but with the modbusSerial name
                // and false as the last flag, and driven by a Modbus RTU client.
                SerialConfig modbusSerialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.modbusSerial.name(), false);
                SerialChannel modbusSerialChannel = new SerialChannel(modbusSerialConfig);
                PollingConfig pollingConfig = new PollingConfig(assetDeviceDao, 3);
                client = new ModbusRtuPollingClient(modbusSerialChannel, pollingConfig);
                break;

            case shutSerial:
                SerialConfig shutSerialConfig = new SerialConfig(assetDeviceDao.getComPort(), assetDeviceDao.getBaudRate(), ConnectionType.shutSerial.name(), true);
                ShutSerialChannel shutSerialChannel = new ShutSerialChannel(shutSerialConfig);
                // HidPollingClient only accepts a HidChannelBase, so ShutSerialChannel must be
                // one; this serial link is polled with the HID handler.
                client = new HidPollingClient(shutSerialChannel, new PollingConfig(assetDeviceDao, 3));
                break;

            default:
                // unsupported connection type
                return false;
        }

        // A startup failure, such as a channel that cannot connect, is logged and the method
        // returns false. The client built above is still registered with Comms.
        try {
            if (client != null) {
                client.startup();
                startClientSuccessfully = true;
            }
        } catch (Client.ClientExecutionException e) {
            log.error(assetDeviceDao.getAlias() + " failed to start polling thread for " + e.getMessage());
        }

        return startClientSuccessfully;
    }

    /**
     * 删除设备，即从轮询服务删除此设备，并从内存删除此设备相关数据
     *
     * @param assetDeviceDao
     */
    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        removeFromPollingThreads(assetDeviceDao);
        DataBuffer.removeDeviceData(assetDeviceDao.getId());

    }

    /**
     * 从轮询服务删除某个设备，并返回被删除的设备
     *
     * @param assetDeviceDao
     */
    private Physical removeFromPollingThreads(AssetDeviceDao assetDeviceDao) {
        Physical physical;
        EntityConfig config = null;

        // Only the five locally polled types get a config; snmp, modbusTcp and unknown types
        // return null without touching Comms.
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial:
            case usbSerial:
            case hid:
            case shutSerial:
                config = new PollingConfig(assetDeviceDao, 3);
                break;

            case modbusSerial:
                config = new PollingConfig(assetDeviceDao, 3);
                break;

            default:
                break;
        }

        if (config != null) {
            physical = Comms.getInstance().findPhysical(config);

            if (physical != null) {

                // The client is asked to shut down before it is removed from Comms, which lets its
                // loop end, disconnect the channel and set IDLE.
                if (physical instanceof Client) {
                    ((Client) physical).shutdown();
                }

                Comms.getInstance().removePhysical(physical);
            }
        } else {
            return null;
        }

        return physical;
    }

    /**
     * 停用设备，即从轮询服务移除对应设备，并将其内存数据标记为通信丢失
     *
     * @param assetDeviceDao
     */
    public void inactiveDevice(AssetDeviceDao assetDeviceDao) {
        Physical physical = removeFromPollingThreads(assetDeviceDao);

        // Waits up to 5000 ms, checking every 100 ms, for the polling loop to reach IDLE. The wait
        // ends once the current cycle finishes and the loop exits, or when the timeout passes.
        if (physical != null && physical instanceof Client) {
            long now = System.currentTimeMillis();
            while (System.currentTimeMillis() - now < 5000 && ((Client) physical).getState() != Client.State.IDLE) {
                ThreadUtil.safeSleep(100L);
            }
        }

        // 处理内存数据，将状态置为通信丢失
        DeviceData deviceData = DataBuffer.getDeviceDataById(assetDeviceDao.getId());
        // The DataBuffer entry is kept. EventHandler marks it as communication lost instead of
        // deleting it.
        if (deviceData != null) {
            EventHandler.communicationLost(deviceData);
        }
    }

    /**
     * 获取某个设备的客户端
     *
     * @param assetDeviceDao
     */
    public Client getClient(AssetDeviceDao assetDeviceDao) {
        EntityConfig config = null;

        // The serial-family types use the same PollingConfig that addNewDevice built. snmp and
        // modbusTcp use a type-specific config with 15 and no device data.
        switch (ConnectionType.idOf(assetDeviceDao.getConnectType())) {
            case serial:
            case usbSerial:
            case hid:
            case modbusSerial:
            case shutSerial:
                config = new PollingConfig(assetDeviceDao, 3);
                break;

            case snmp:
                config = new SnmpPollingConfig(15);
                break;

            case modbusTcp:
                config = new ModbusTcpPollingConfig(15);
                break;

            default:
                break;
        }

        // Returns null when the type is unknown, nothing is registered, or the match is not a
        // Client.
        if (config != null) {
            Physical physical = Comms.getInstance().findPhysical(config);
            if (physical != null && physical instanceof Client) {
                return (Client) physical;
            }
        }

       return null;
    }

}
