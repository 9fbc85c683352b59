/*
 * Sends text commands to a USB device, which is looked up once by vendor id, product id and serial
 * number and then reused. performWrite sends the command and stores the device's reply string.
 * performRead copies that reply into the caller's buffer. The reply is never cleared by reading,
 * so repeated reads return the same text until the next write.
 */
package com.elneza.wp.comms.channel;

import com.elneza.comm.usb.UsbUtils;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.Physical;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbChannel extends ChannelBase<UsbConfig> implements Physical {
	
	private static final Logger log = LoggerFactory.getLogger(UsbChannel.class);

	private UsbDevice usbDevice;
	
	private String replyBuffer;

	public UsbChannel(UsbConfig config) {
		super(config);
	}

	@Override
	public void performConnect() throws ConnectionException {
		if(usbDevice == null) {
			usbDevice = UsbUtils.getInstance().getUsbDevice(config.getVendorId(), config.getProductId(), config.getSerialNumber());
		}
		
		// A device that could not be found counts the same as a failed reOpen and fails the
		// connect.
		boolean result = usbDevice==null?false:usbDevice.reOpen();
		if(!result) {
			throw new ConnectionException("Open serial usb failed: "+ config.getDistinguisher());
		}
	}

	@Override
	public void performDisconnect() {
		performDisconnectOnException();
	}

	@Override
	public void performDisconnectOnException() {
		if(usbDevice != null) {
			usbDevice.close();
			log.debug(String.format("USB-Serial port (sn:%s) close.", usbDevice.getSerialNumber()));
		}
	}

	@Override
	public void performRead(byte[] b, int timeout) {
		if(replyBuffer != null && !replyBuffer.isEmpty()) {
			byte[] reply = replyBuffer.getBytes();
			// Truncates to the caller's buffer. A reply of "ABC" into a 2-byte buffer gives "AB".
			// The bytes use the platform default charset.
			System.arraycopy(reply, 0, b, 0, Math.min(reply.length, b.length));
		}else {
			// With no reply, only the first byte is zeroed to signal that nothing came back.
			b[0] = 0;
		}
	}

	@Override
	public void performWrite(byte[] b, int len, boolean flush)  {
		// The whole array becomes the command string, and len goes to the device separately.
		String sCommand = new String(b);
		replyBuffer = usbDevice.sendCommand(sCommand, len);
		log.debug(config.getDistinguisher()+" sendDataCommand:"+sCommand);
		log.debug("Receive:"+replyBuffer);
	}

}
