/*
 * Describes polling of one stored device together with an interval. The type joins a fixed prefix
 * with the device's connection type, and the distinguisher appends that connection's address, so
 * devices on different ports, USB ids or IPs yield different keys.
 */
package com.elneza.wp.comms.polling.config;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.EntityConfig;
import com.elneza.wp.comms.polling.SerialPollingClient;

import org.apache.commons.lang3.ObjectUtils;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * {@link com.elneza.wp.comms.EntityConfig} for polling a device
 */
@Data
@AllArgsConstructor
public class PollingConfig extends EntityConfig<SerialPollingClient, PollingConfig> {
    /**
     * corresponding {@link com.elneza.wp.bean.entity.AssetDeviceDao}
     */
    private AssetDeviceDao deviceDao;

    /**
     * polling interval
     */
    private int pollingInterval;

    @Override
    public String getType() {
        // deviceDao must be non-null here, since its connect type is read before idOf maps it.
        return "PollingClient " + ConnectionType.idOf(deviceDao.getConnectType()).name();
    }

    @Override
    public String getDistinguisher() {
        // Serial-family kinds key by COM port, usbSerial by vendor and product id, and hid by
        // vendor id only, each adding the serial number when present; any other kind falls back to
        // the IP. For example, a usbSerial device with vid 1, pid 2 and no serial number gives the
        // type plus ",vid:1,pid:2".
        switch (ConnectionType.idOf(deviceDao.getConnectType())) {
            case serial:
            case modbusSerial:
            case shutSerial:
                return this.getType() + "," + deviceDao.getComPort();
            case usbSerial:
                // ObjectUtils.isEmpty treats both null and an empty string as missing, so neither
                // adds an sn part.
                if (ObjectUtils.isEmpty(deviceDao.getSerialNumber())) {
                    return this.getType() + ",vid:" + deviceDao.getVendorId() + ",pid:" + deviceDao.getProductId();
                } else {
                    return this.getType() + ",vid:" + deviceDao.getVendorId() + ",pid:" + deviceDao.getProductId()
                            + ",sn:" + deviceDao.getSerialNumber();
                }
            case hid:
                if (ObjectUtils.isEmpty(deviceDao.getSerialNumber())) {
                    return this.getType() + ",vid:" + deviceDao.getVendorId();
                } else {
                    return this.getType() + ",vid:" + deviceDao.getVendorId() +",sn:" + deviceDao.getSerialNumber();
                }
            default:
                return this.getType() + "," + deviceDao.getIp();
        }
    }

    @Override
    public PollingConfig clone() {
        // Passes the same AssetDeviceDao reference, so the copy and the original see changes made
        // to that device object.
        return new PollingConfig(deviceDao, pollingInterval);
    }
}
