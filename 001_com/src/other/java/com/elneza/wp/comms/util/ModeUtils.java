package com.elneza.wp.comms.util;

import com.elneza.wp.common.core.constant.ups.WorkMode;

public class ModeUtils {
    /**
     * Private Constructor
     * 私有构造
     */
    private ModeUtils() {
    }

    /**
     * check whether the device is in normal output mode
     * 
     * 判断是否为正常输出模式
     * 
     * @param mode the device mode 设备当前mode
     * @return true when in normal output mode, false otherwise
     */
    public static boolean isNormalOutputMode(Integer mode) {
        // A null mode means no mode reading, and it is rejected before idOf is called.
        if (mode == null) {
            return false;
        }
        // Battery and battery-test modes count as normal output here because the load is still
        // powered; any mode not listed returns false.
        switch (WorkMode.idOf(mode)) {
            case LineMode:
            case BatteryMode:
            case BatteryTestMode:
            case ConverterMode:
            case ECOMode:
            case BoostMode:
            case BuckMode:
            case ECOPlusMode:
            case ESSMode:
                return true;
            default:
                return false;
        }
    }
}
