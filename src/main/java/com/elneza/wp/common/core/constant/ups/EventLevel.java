/*
 * Event severity scale from 0 (Informational) to 3 (Fault); EventCode copies these Integer levels
 * as each event's default level.
 */
package com.elneza.wp.common.core.constant.ups;

public enum EventLevel {

    Informational(0),
    GeneralAlarm(1),
    CriticalAlarm(2),
    Fault(3),
    ;


    private Integer level;

    public Integer getLevel() {
        return level;
    }

    EventLevel(Integer level) {
        this.level = level;
    }

}
