/*
 * Adapts an HidDevice, identified by vendor id and serial number, to the ChannelBase flow and the
 * Physical interface. Data moves through getData and setData, which pass commands straight to the
 * device. The byte-level read and write hooks do nothing.
 */
package com.elneza.wp.comms.channel;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;

import lombok.extern.slf4j.Slf4j;

import brasanex.serial.xcp.XCPData;

@Slf4j
public class HidChannel extends HidChannelBase<HidConfig> implements Physical {
    private HidDevice hidDevice;

    public HidChannel(HidConfig config) {
        super(config);
        hidDevice = new HidDevice(config.getVendorId(), config.getSerialNumber());
    }

    @Override
    public void performConnect() throws ConnectionException {
        // Never throws, so ChannelBase.connect marks the channel connected whether open returned
        // true or false; the result is only logged.
        boolean result = hidDevice.open();
        if (result)
            log.debug(config.getDistinguisher() + " connected.");
        else
            log.debug(config.getDistinguisher() + " perform connect failed.");
    }

    @Override
    public void performDisconnect() {
        // Normal and error disconnects close the device the same way.
        performDisconnectOnException();
    }

    @Override
    public void performDisconnectOnException() {
        if (hidDevice != null) {
            hidDevice.close();
            log.debug(config.getDistinguisher() + " close.");
        }
    }

    @Override
    public void performRead(byte[] b, int timeout) {}

    @Override
    public void performWrite(byte[] b, int len, boolean flush) {}

    @Override
    public int getData(int command, XCPData data) {
        int retCode = hidDevice.getData(command, data);
        log.debug(config.getDistinguisher() + " get command " + command + " , retCode=" + retCode + ", data = " + data.toString());
        return retCode;
    }

    @Override
    public int setData(int command, int value) {
        return hidDevice.setData(command, value);
    }

    @Override
    public boolean expiredAllData() {
        return hidDevice.expiredAllData();
    }

    @Override
    public boolean reOpen() {
        if (hidDevice == null) {
            hidDevice = new HidDevice(config.getVendorId(), config.getSerialNumber());
        }
        hidDevice.close();
        return hidDevice.open();
    }

    public HidDevice getHidDevice() {
        return hidDevice;
    }
}
