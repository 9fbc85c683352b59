/*
 * Describes a polling client bound to one device, and derives a type label and a distinguisher
 * that identifies the physical endpoint from the device's connection type. USB serial devices are
 * keyed by vendor and product id, HID devices by vendor id, serial-style links by COM port, and
 * all others by IP, and the USB and HID keys add a trimmed serial number when there is one. For
 * example, a usbSerial device with vid 1234, pid 5 and no serial number gives "PollingClient
 * usbSerial,vid:1234,pid:5".
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.ObjectUtils;

/**
 * polling client config
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
public class PollingConfig extends EntityConfig<SerialPollingClient, PollingConfig> {

    private AssetDeviceDao deviceDao;

    private int pollingInterval;

    @Override
    public String getType() {
        // The connection type id is resolved through ConnectionType.idOf, so the label depends on
        // deviceDao being set.
        return "PollingClient " + ConnectionType.idOf(deviceDao.getConnectType()).name();
    }

    @Override
    public String getDistinguisher() {
        switch (ConnectionType.idOf(deviceDao.getConnectType())) {
        case usbSerial:
            if (ObjectUtils.isEmpty(deviceDao.getSerialNumber())){
                return getType() + ",vid:" + deviceDao.getVendorId() + ",pid:" + deviceDao.getProductId();
            }
            return getType() + ",vid:" + deviceDao.getVendorId() + ",pid:" + deviceDao.getProductId() + ",sn:" + deviceDao.getSerialNumber().trim();
        case hid:
            if (ObjectUtils.isEmpty(deviceDao.getSerialNumber())){
                return getType() + ",vid:" + deviceDao.getVendorId();
            }
            return getType() + ",vid:" + deviceDao.getVendorId() + ",sn:" + deviceDao.getSerialNumber().trim();
        case serial:
        case modbusSerial:
        case shutSerial:
            return getType() + "," + deviceDao.getComPort();
        // Every connection type not listed above, including network ones, falls back to the device
        // IP.
        default:
            return getType() + "," + deviceDao.getIp();
        }
    }

    @Override
    public PollingConfig clone() {
        // The clone shares the same AssetDeviceDao object, and only the interval is copied by
        // value.
        return new PollingConfig(deviceDao, pollingInterval);
    }

}
