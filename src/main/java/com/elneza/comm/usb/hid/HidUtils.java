/*
 * Scans for USB-to-IO devices through the HidApi library: installs the driver, hands findAllUsb 32
 * prepared XCPDeviceData slots and the MATCHERS filter, then turns the reported entries into
 * HidDevice objects holding vendor id and serial number.
 */
package com.elneza.comm.usb.hid;

import com.elneza.comm.usb.bean.HidDevice;

import java.util.ArrayList;
import java.util.List;

import brasanex.hid.HidApi;
import brasanex.hid.HidApiWrapper;
import brasanex.serial.xcp.XCPDeviceData;
import brasanex.util.DriverUtils;

/**
 * USB转IO 工具类
 *
 */
public class HidUtils {

    /**
     * USB转IO 设备匹配用的厂商ID和产品ID 对
     */
    private static final short[] MATCHERS = {1754, -1, 1426, -1, 1123, -1, 11878, 0};

    //扫描的Usb转IO 的最大扫描量
    private static final int MAX_HID_DEVICE = 32;


    private HidUtils() {
    }


    /**
     * 开始扫描 USB转IO 的 Usb 设备
     *
     * @return 扫描到的 HID 设备
     */
    public static List<HidDevice> searchHidDevices() {
        // Runs on every search call, before the library is used.
        DriverUtils.installLibUSBDriver();
        List<HidDevice> result = new ArrayList<>();
        XCPDeviceData[] deviceDatas = new XCPDeviceData[MAX_HID_DEVICE];
        for (int i = 0; i < MAX_HID_DEVICE; i++) {
            deviceDatas[i] = new XCPDeviceData();
        }
        HidApi hidApi = new HidApiWrapper();
        int number = hidApi.findAllUsb(deviceDatas, MAX_HID_DEVICE, MATCHERS);
        // Only the first number slots are read; a count of zero yields an empty list.
        for (int i = 0; i < number; i++) {
            HidDevice hidDevice = new HidDevice(deviceDatas[i].getVendorId(), deviceDatas[i].getSerialNumber());
            result.add(hidDevice);
        }
        return result;
    }

}
