/*
 * Exposes a HID device, chosen by vendor id and serial number, as a channel. Byte-level read and
 * write do nothing here. Traffic goes through getData, setData and expiredAllData, which hand the
 * call and its result straight to the device. Connect opens the device and only logs the outcome.
 * Every disconnect path closes the same device object, which is kept and reused afterwards.
 */
package com.elneza.wp.comms.channel;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import brasanex.serial.xcp.XCPData;

public class HidChannel extends HidChannelBase<HidConfig> implements Physical {
	
	private static final Logger log = LoggerFactory.getLogger(HidChannel.class);

	private HidDevice hidDevice;

	public HidChannel(HidConfig config) {
		super(config);
		hidDevice =new HidDevice(config.getVendorId(), config.getSerialNumber());
	}

	@Override
	public void performConnect() throws ConnectionException {
		// A false result is logged but never thrown, so the caller's connect still completes
		// normally.
		boolean result = hidDevice.open();
		if(result) {
			log.debug(config.getDistinguisher()+" connected.");
		}else {
			log.debug(config.getDistinguisher()+" perform connect failed.");
		}
	}

	@Override
	public void performDisconnect() {
		// A normal disconnect and a disconnect after an error take the same close path.
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		if(hidDevice != null) {
			hidDevice.close();
			log.debug(config.getDistinguisher()+" close.");
		}
	}

	@Override
	public void performRead(byte[] b, int timeout) {
	}

	@Override
	public void performWrite(byte[] b, int len, boolean flush){
	}

	@Override
	public int getData(int command, XCPData data) {
		int code=hidDevice.getData(command, data);
		return code;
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
		if(hidDevice == null) {
			hidDevice =new HidDevice(config.getVendorId(), config.getSerialNumber());
		}
		if(hidDevice == null) {
			return false;
		}
		hidDevice.close();
		return hidDevice.open();
	}

	public HidDevice getHidDevice() {
		return hidDevice;
	}
	
}
