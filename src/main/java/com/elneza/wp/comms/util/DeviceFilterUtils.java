package com.elneza.wp.comms.util;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilterUtils {

    private DeviceFilterUtils() {
    }

    /**
     * Filter the normal output device out of input list of device ids.
     * 
     * @param deviceIds
     * @return
     */
    public static List<String> filterDeviceWithNormalOutput(List<String> deviceIds) {

        List<String> result = new ArrayList<>();
        DeviceData deviceData = null;
        for (String deviceId : deviceIds) {
            deviceData = DataBuffer.getDeviceDataById(deviceId);
            if (deviceData == null) {
                continue;
            }
            if (isInNormalOutputMode(deviceData)) {
                result.add(deviceId);
            }
        }

        return result;
    }

    /**
     * is device in normal output mode
     * 
     * @param deviceData
     * @return
     */
    public static boolean isInNormalOutputMode(DeviceData deviceData) {
        // A disconnected device never counts, whatever its last reported mode.
        return deviceData.isConnected() && ModeUtils.isNormalOutputMode(DataUtils.getMode(deviceData));
    }

    /**
     * is the device in AC fail and on battery at the same time
     * 
     * @param deviceData
     * @return
     */
    public static boolean isAcFailAndOnBattery(DeviceData deviceData) {
        // Both alarms must be active at the same time. Either one alone gives false.
        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        return EventHandler.containEvent(activeAlarms, EventCode.ACFail)
                && EventHandler.containEvent(activeAlarms, EventCode.OnBattery);

    }
}
