/*
 * Holds the identity and native handle of one USB device and sends command strings through the
 * shared WindowsUSB instance. close and reOpen drop the handle and obtain it again using the same
 * Mac or index-based lookup as UsbUtils.getUsbDevice.
 */
package com.elneza.comm.usb.bean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import monitor1.WindowsUSB;

import brasanex.tool.OSystem;

@Data
@EqualsAndHashCode
@ToString
public class UsbDevice {

	private Long deviceHandle;
	private int index;
	private Integer vendorId;
	private Integer productId;
	private String serialNumber;

	private WindowsUSB usbApi = WindowsUSB.getInstance();

	public UsbDevice(Integer vendorId, Integer productId, String serialNo, Long devHandle, int index) {
		this.vendorId = vendorId;
		this.productId = productId;
		this.serialNumber = serialNo;
		this.deviceHandle = devHandle;
		this.index = index;
	}

	public String sendCommand(String cmdString, int length) {
		String result;
		if (OSystem.isLinux()) {
			// Only the Linux call also passes the command's length; the reply length is forwarded
			// unchanged on both paths.
			result = usbApi.OrderUPS(cmdString, cmdString.length(), length, deviceHandle);
		} else {
			result = usbApi.OrderUPS(cmdString, length, deviceHandle);
		}
		// Replies always end with a carriage return, which is appended only when missing.
		if (!result.endsWith("\r")) {
			result += "\r";
		}
		return result;
	}

	public void close() {
		// The native handle is released only on Windows, but it is reset to 0 on every system,
		// which reOpen reads as not open.
		if (OSystem.isWin() && null != deviceHandle) {
			usbApi.closeUSB(deviceHandle);
		}
		deviceHandle = 0L;
	}

	/**
	 * Closes and re-opens the USB port.
	 * @return true if a device handle was obtained
	 */
	public boolean reOpen() {
		close();
		if(OSystem.isMac()){
			deviceHandle = usbApi.findDevice(productId, vendorId, serialNumber);
		}else{
			int result = usbApi.findUSBDevices(serialNumber, productId, vendorId, index);
			if(1 == result){
				deviceHandle = usbApi.getHandleByIndex(index);
			}
		}
		// The handle stays 0 when the lookup fails, so the result is false.
		return !deviceHandle.equals(0L);
	}
}
