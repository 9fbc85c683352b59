/*
 * Maps integer work-mode codes to named constants through the Lombok-generated id getter; fromId
 * scans them in declaration order and returns the first match.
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

    Invalid(-1),



    ;

    private int id;

    public static WorkMode fromId(int id){
        for (WorkMode workMode : WorkMode.values()) {
            if (workMode.getId() == id) {
                return workMode;
            }
        }
        // Unknown codes, such as fromId(42), fall back to Invalid, so callers never get null.
        return Invalid;
    }

}
