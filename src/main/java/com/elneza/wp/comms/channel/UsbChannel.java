/*
 * Drives a USB serial device as command and reply. performWrite sends the bytes as a UTF-8 command
 * and stores the device's reply in replyBuffer. performRead then copies that stored reply into the
 * caller's buffer, so a write must come before a read.
 */
package com.elneza.wp.comms.channel;

import com.elneza.comm.usb.UsbUtils;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * usb communication
 */
@Slf4j
public class UsbChannel extends ChannelBase<UsbConfig> implements Physical {

	private UsbDevice usbDevice;

	private String replyBuffer;

	public UsbChannel(UsbConfig config) {
		super(config);
	}

	@Override
	public void performConnect() throws ConnectionException {
		// The device is looked up only once. Disconnect closes it but keeps the object, so a
		// reconnect reopens the same device.
		if (Objects.isNull(usbDevice)) {
			log.debug("usbDevice is null");
			usbDevice = UsbUtils.getInstance().getUsbDevice(config.getVendorId(), config.getProductId(),
					config.getSerialNumber());
		}
		boolean result = Objects.nonNull(usbDevice) && usbDevice.reOpen();
		if (!result) {
			throw new ConnectionException("Open serial usb failed: " + config.getDistinguisher());
		}
	}

	@Override
	public void performDisconnect() {
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		if (usbDevice != null) {
			usbDevice.close();
			log.debug("USB-Serial port (sn:{}) close.", usbDevice.getSerialNumber());
		}
	}

	@Override
	public void performRead(byte[] data, int timeout) {
		log.debug("执行读数据之前的usb状态:deviceHandle={}, index={}", usbDevice.getDeviceHandle(), usbDevice.getIndex());
		if (StrUtils.isEmpty(replyBuffer)) {
			// A zero first byte tells the caller there is no reply yet.
			data[0] = 0;
		} else {
			byte[] reply = replyBuffer.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(reply, 0, data, 0, Math.min(reply.length, data.length));
		}
	}

	@Override
	public void performWrite(byte[] data, int len, boolean flush) {
		log.debug("执行发命令之前的usb状态:deviceHandle={}, index={}", usbDevice.getDeviceHandle(), usbDevice.getIndex());
		String sCommand = new String(data, StandardCharsets.UTF_8);
		log.debug("Distinguisher:" + config.getDistinguisher());
		log.debug("sendCommand:" + sCommand);
		// Each write replaces the previous reply. Reads do not clear it, so reading twice returns
		// the same text.
		replyBuffer = usbDevice.sendCommand(sCommand, len);
		log.debug("Receive:" + replyBuffer);
	}
}
