/*
 * Integer-coded operating modes with ids 0 to 13, plus Invalid at -1, resolved from an id by
 * linear scan.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum WorkMode {
    PowerOnMode(0),
    StandbyMode(1),
    BypassMode(2),
    LineMode(3),
    BatteryMode(4),
    BatteryTestMode(5),
    FaultMode(6),
    ConverterMode(7),
    ECOMode(8),
    ShutdownMode(9),
    BoostMode(10),
    BuckMode(11),
    ECOPlusMode(12),
    ESSMode(13),
    Invalid(-1);
    private int id;

    public static WorkMode idOf (int id) {
        for (WorkMode mode : WorkMode.values()) {
            if (mode.getId() == id) {
                return mode;
            }
        }

        return Invalid;
    }

    /**
     * Delegates to idOf, so an unknown id such as 14 also returns Invalid.
     */
    public static WorkMode fromId(int id) {
        return idOf(id);
    }
}
