/*
 * Keeps one static, process-wide list of scanned UsbDevice objects; the private constructor blocks
 * instances, and all access goes through static methods that read, clear, add to or filter that
 * list.
 */
package com.elneza.comm.usb.data;

import com.elneza.comm.usb.bean.UsbDevice;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * USB 设备缓冲区
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class UsbDeviceBuffer {
    /**
     * 当前已经扫描到 UsbDevice 的集合
     */
    private static List<UsbDevice> usbDevices = new ArrayList<UsbDevice>();

    public static List<UsbDevice> getDevices() {
        return usbDevices;
    }

    public static void clearDevices() {
        usbDevices.clear();
    }

    public static void addDevice(UsbDevice usbDevice) {
        usbDevices.add(usbDevice);
    }

    /**
     * Drops every device with this serial number.
     */
    public static void remove(String serialNumber) {
        // Objects.equals makes a null serial number match devices whose serial number is null.
        usbDevices.removeIf(usbDevice -> java.util.Objects.equals(usbDevice.getSerialNumber(), serialNumber));
    }
}
