/*
 * UPS operating modes with fixed int ids 0 to 13, plus Invalid (-1) for values that match no mode.
 */
package com.elneza.wp.common.core.constant.ups;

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

    /**
     * Linear scan; idOf(3) gives LineMode, and any id outside 0 to 13 yields Invalid rather than
     * null.
     */
    public static WorkMode idOf(int id) {
        for (WorkMode type : WorkMode.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return Invalid;
    }

    public int getId() {
        return id;
    }

    WorkMode(int id) {
        this.id = id;
    }
}
