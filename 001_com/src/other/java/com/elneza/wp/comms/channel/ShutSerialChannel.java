/*
 * Talks to an XcpShutDevice on the configured serial port. Connecting means a successful device
 * search at the configured baud rate. Byte-level read and write do nothing. Data moves through
 * getData, setData and expiredAllData, which forward to the device and return its results.
 * search() and exitShutMode() are extra operations outside the base channel flow, and the device
 * object is kept across every close.
 */
package com.elneza.wp.comms.channel;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.Physical;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brasanex.serial.xcp.XCPData;
import brasanex.shut.xcp.XcpShutDevice;

public class ShutSerialChannel extends HidChannelBase<SerialConfig> implements Physical {
	
	private static final Logger log = LoggerFactory.getLogger(ShutSerialChannel.class);

	private XcpShutDevice shutDevice;

	public ShutSerialChannel(SerialConfig config) {
		super(config);
		shutDevice = new XcpShutDevice(config.getPortName());
	}

	public boolean search() {
	    // Same call as performConnect except that the fifth argument is 0 instead of 1. A nonzero
	    // return closes the device and reports false rather than throwing.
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
	    // A nonzero search result closes the device and fails the connect, so the base class never
	    // marks it open.
	    int retCode = shutDevice.search(0, config.getPortName(), "", config.getBaudRate(), 1, 0);
	    if (retCode != 0) {
	        shutDevice.close();
	        throw new ConnectionException(config.getPortName()+" Shut serial device not found!");
	    }
	}

	@Override
	public void performDisconnect() {
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		// Errors while closing are printed and swallowed, so disconnect always completes.
		try {
			if (shutDevice != null) {
				shutDevice.close();
				log.debug(config.getDistinguisher()+" close.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performRead(byte[] b, int timeout) throws PacketException, ConnectionException {
	}

	@Override
	public void performWrite(byte[] b, int len, boolean flush) throws ConnectionException {
	}
	
	@Override
	public int getData(int command, XCPData data) {
		// Returns the device's result code unchanged; callers must check it themselves.
		int code=shutDevice.i_Get(command, data);
		return code;
	}

	@Override
	public int setData(int command, int value) {
		return shutDevice.i_Set(command, value);
	}

	
	@Override
	public boolean expiredAllData() {
		return shutDevice.expiredAll();
	}
	
	public XcpShutDevice getShutDevice() {
		return shutDevice;
	}

}
