/*
 * Reports whether a numeric work mode code maps to one of the listed modes in which output counts
 * as normal; null and every mode not listed give false.
 */
package com.elneza.wp.comms.util;

import com.elneza.wp.common.core.constant.ups.WorkMode;

public class ModeUtils {
    private ModeUtils() {
        super();
    }

    public static boolean isNormalOutputMode(Integer mode) {
        if (mode == null) {
            return false;
        }
        WorkMode workMode = WorkMode.idOf(mode);
        switch (workMode) {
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
