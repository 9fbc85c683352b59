/*
 * Adapts a device object, built once for the configured port, to the channel interface.
 * performConnect runs the device search and throws if it fails, while search() runs the same call
 * with a 0 instead of a 1 in its fifth argument and just returns a boolean. Both close the device
 * when the search returns non-zero. Data moves through getData, setData and expiredAllData, which
 * are keyed by an id; the byte-level read and write methods do nothing.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;

import lombok.extern.slf4j.Slf4j;

import brasanex.serial.xcp.XCPData;
import brasanex.shut.xcp.XcpShutDevice;

@Slf4j
public class ShutSerialChannel extends HidChannelBase<SerialConfig> implements Physical {
    private XcpShutDevice shutDevice;

    public ShutSerialChannel(SerialConfig config) {
        super(config);
        // The device is created here and the same instance is reused by every later search,
        // connect and close.
        shutDevice = new XcpShutDevice(config.getPortName());
    }

    public boolean search() {
        int retCode = shutDevice.search(0, config.getPortName(), "", config.getBaudRate(), 0, 0);
        if (retCode != 0) {
            shutDevice.close();
            return false;
        }
        return true;
    }

    public boolean exitShutMode() {
        return shutDevice.sendShutEsc();
    }

    @Override
    public void performConnect() throws ConnectionException {
        int retCode = shutDevice.search(0, config.getPortName(), "", config.getBaudRate(), 1, 0);
        // A non-zero return code means failure; closing first keeps a failed attempt from leaving
        // the port open.
        if (retCode != 0) {
            shutDevice.close();
            throw new ConnectionException(config.getPortName() + " Shut serial device not found!");
        }
    }

    @Override
    public void performDisconnect() {
        // A normal disconnect and an error-path disconnect do the same thing.
        performDisconnectOnException();
    }

    @Override
    public void performDisconnectOnException() {
        try {
            if (shutDevice != null) {
                shutDevice.close();
                log.debug(config.getDistinguisher() + " close.");
            }
        } catch (Exception e) {
            // Errors from close are printed, not rethrown, so disconnect never throws.
            e.printStackTrace();
        }
    }

    @Override
    public void performRead(byte[] b, int timeout) throws PacketException, ConnectionException {
        // not used
    }

    @Override
    public void performWrite(byte[] b, int len, boolean flush) throws ConnectionException {
        // not used
    }

    @Override
    public int getData(int dataId, XCPData data) {
        // Returns the device's integer status code unchanged, without turning it into an
        // exception.
        return shutDevice.i_Get(dataId, data);
    }

    @Override
    public int setData(int dataId, int value) {
        return shutDevice.i_Set(dataId, value);
    }

    @Override
    public boolean expiredAllData() {
        return shutDevice.expiredAll();
    }

    public XcpShutDevice getShutDevice() {
        return shutDevice;
    }
}
