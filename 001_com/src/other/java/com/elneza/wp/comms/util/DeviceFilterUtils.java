package com.elneza.wp.comms.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Some filtering functions for the device data in memory
 *
 * 设备缓存的筛选方法
 */
public class DeviceFilterUtils {
    /**
     * Private Constructor
     * 私有构造
     */
    private DeviceFilterUtils() {
    }

    /**
     * filter out the devices with normal output
     *
     * 根据旁路/脱机/电池测试/转换
     *
     * @param deviceIds device ids 设备id
     * @return ids of the devices in normal output mode
     */
    public static List<String> filterDeviceWithNormalOutput(List<String> deviceIds) {
        // The result keeps the input order and keeps duplicate ids; ids that are not in the buffer
        // are dropped.
        List<String> result = new ArrayList<>();
        for (String deviceId : deviceIds) {
            DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
            if (deviceData != null && isInNormalOutputMode(deviceData)) {
                result.add(deviceId);
            }
        }
        return result;
    }

    /**
     * check whether the device is in normal output mode
     *
     * @param deviceData device data
     * @return true when in normal output mode, false otherwise
     */
    public static boolean isInNormalOutputMode(DeviceData deviceData) {
        // The connection is checked first, so a stale mode on a disconnected device never counts
        // as normal output.
        return deviceData.isConnected() && ModeUtils.isNormalOutputMode(DataUtils.getMode(deviceData));
    }

    /**
     * check device whether having ACFail & OnBattery event
     *
     * 检查当前缓存中的告警，是否有ACFail和OnBattery
     *
     * @param deviceData device data 设备数据
     * @return true when both events are active
     */
    public static boolean isAcFailAndOnBattery(DeviceData deviceData) {
        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        // Both events must be active at the same time; either one alone returns false.
        if (EventHandler.containEvent(activeAlarms, EventCode.ACFail)
                && EventHandler.containEvent(activeAlarms, EventCode.OnBattery)) {
            return true;
        }

        return false;
    }
}
