/*
 * Lazily created singleton that lists USB devices through the WindowsUSB native wrapper, caches
 * them in UsbDeviceBuffer and adds the HID devices found by HidUtils. On Mac, the first call to
 * init starts a MacUsbInitThread and waits five seconds; later calls return at once.
 * searchUsbDevices empties the buffer and refills it. getUsbDevice looks in the buffer first and
 * asks the native layer only for a device not already there, appending it at the next index.
 */
package com.elneza.comm.usb;

import com.elneza.comm.usb.bean.HidDevice;
import com.elneza.comm.usb.bean.UsbDevice;
import com.elneza.comm.usb.config.MacUsbInitThread;
import com.elneza.comm.usb.data.SearchDataUsb;
import com.elneza.comm.usb.data.UsbDeviceBuffer;
import com.elneza.comm.usb.hid.HidUtils;

import java.util.Iterator;
import java.util.List;

import monitor1.WindowsUSB;

import brasanex.tool.OSystem;
import brasanex.tool.Strtool;

public class UsbUtils {

	/**
	 * Shared by all callers; once it is set, init does nothing more.
	 */
	private static MacUsbInitThread usbInitThread;
	private static UsbUtils instance;

	private UsbUtils() {
		init();
	}

	public static UsbUtils getInstance() {
		if (null == instance) {
			instance = new UsbUtils();
		}
		return instance;
	}

	public SearchDataUsb searchUsbDevices() {
		init();
		SearchDataUsb result = new SearchDataUsb();
		// Set once one device without a usable serial has been kept; any later such device has its
		// handle closed instead of being returned.
		boolean isRepeatNoSernum = false;
		if (!isUsbSupported()) {
			System.out.println("USB is not supported in this OS");
			return result;
		}
		// Passing false keeps the native list on Mac and only empties the buffer; on other systems
		// the native list is freed as well.
		clearUsbBuffer(false);
		WindowsUSB usbApi = WindowsUSB.getInstance();

		if (OSystem.isLinux()) {
			System.out.println("Init2 with version " + OSystem.getLinuxOSversion());
			usbApi.Init2(OSystem.getLinuxOSversion());
		}

		List<Long> allDevices = usbApi.searchAllUsbDevices();
		for (int i = 0; i < allDevices.size(); i++) {
			Long deviceHandle = allDevices.get(i);
			Integer productId, vendorId;
			String serialNumber;
			// Mac reads the IDs through the handle, while other systems read them by position, so
			// i must follow the order that searchAllUsbDevices returned.
			if (OSystem.isMac()) {
				productId = usbApi.getProductIdByDev(deviceHandle);
				vendorId = usbApi.getVendorIdByDev(deviceHandle);
				serialNumber = usbApi.getSeviralNumberByDev(deviceHandle);
			} else {
				productId = usbApi.getProductIdByIndex(i);
				vendorId = usbApi.getVendorIdByIndex(i);
				serialNumber = usbApi.getSeviralNumByIndex(i);
			}
			UsbDevice oneDevice = new UsbDevice(vendorId, productId, serialNumber, deviceHandle, i);
			// Only serials with this prefix are kept, with every occurrence of the prefix removed;
			// any other or empty serial becomes "". For example "GASV07D123" gives "123" and "ABC"
			// gives "".
			if (!Strtool.isEmpty(serialNumber) && serialNumber.startsWith("GASV07D")) {
				serialNumber = serialNumber.replaceAll("GASV07D", "");
			} else {
				serialNumber = "";
			}
			oneDevice.setSerialNumber(serialNumber);

			if (null == oneDevice.getSerialNumber() || oneDevice.getSerialNumber().trim().isEmpty()) {
				if (!isRepeatNoSernum) {
					result.getUsbDeviceList().add(oneDevice);
					isRepeatNoSernum = true;
				} else {
					usbApi.closeUSB(oneDevice.getDeviceHandle());
				}
			} else {
				result.getUsbDeviceList().add(oneDevice);
			}
			// Every enumerated device is buffered, including extra serial-less devices whose
			// handle was just closed.
			UsbDeviceBuffer.addDevice(oneDevice);
		}

		List<HidDevice> hidDeviceList = HidUtils.searchHidDevices();
		result.setHidDeviceList(hidDeviceList);
		return result;
	}

	public boolean isUsbSupported() {
		if (OSystem.isMac() || OSystem.isLinuxVersion26AndUpper() || OSystem.isWin64()) {
			return true;
		}
		return false;
	}

	private void clearUsbBuffer(boolean isClearMacList) {
		if (!OSystem.isMac() || isClearMacList) {
			WindowsUSB.getInstance().freeList();
		}
		UsbDeviceBuffer.clearDevices();
	}

	public UsbDevice getUsbDevice(Integer vendorId, Integer productId, String serialNumber) {
		init();
		for (UsbDevice oneDevice : UsbDeviceBuffer.getDevices()) {
			if (oneDevice.getVendorId().equals(vendorId) && oneDevice.getProductId().equals(productId)
					&& oneDevice.getSerialNumber().equals(serialNumber)) {
				return oneDevice;
			}
		}
		WindowsUSB usbApi = WindowsUSB.getInstance();
		if (OSystem.isLinux()) {
			usbApi.Init2(OSystem.getLinuxOSversion());
		}

		long deviceHandle = 0;
		// The new device takes the next free index; with three buffered devices it gets index 3.
		int index = UsbDeviceBuffer.getDevices().size();
		if(OSystem.isMac()){
			deviceHandle = usbApi.findDevice(productId, vendorId, serialNumber);
		}else{
			int result = usbApi.findUSBDevices(serialNumber, productId, vendorId, index);
			// Only a result of 1 counts as found; the handle otherwise stays 0 and the method
			// returns null.
			if(1 == result){
				deviceHandle = usbApi.getHandleByIndex(index);
			}
		}
		if(0 != deviceHandle){
			UsbDevice foundDevice = new UsbDevice(vendorId, productId, serialNumber, deviceHandle, index);
			UsbDeviceBuffer.addDevice(foundDevice);
			return foundDevice;
		}
		return null;
	}

	private void init() {
		// Only the first call on Mac starts the thread and waits 5000 ms; every other call returns
		// here.
		if (OSystem.isMac() && null == usbInitThread) {
			usbInitThread = new MacUsbInitThread();
			usbInitThread.start();
		} else {
			return;
		}
		try {
			Thread.sleep(5000);
		} catch (Exception ex) {

		}
	}

}
