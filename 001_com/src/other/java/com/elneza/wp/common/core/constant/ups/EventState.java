/*
 * Event lifecycle states, each pairing an Integer code with a message key for its display text;
 * getDesc maps a stored code back to that key.
 */
package com.elneza.wp.common.core.constant.ups;

import java.util.Objects;

public enum EventState {

    active(1, "event.eventState.active"),
    released(2, "event.eventState.released"),
    inactive(3, "event.eventState.inactive"),
    ;
    private final Integer value;
    private final String desc;

    /**
     * Compares with Objects.equals, so a null value matches no state and returns null, as does any
     * code other than 1, 2 or 3.
     */
    public static String getDesc(Integer value) {
        for (EventState eventState : EventState.values()) {
            if (Objects.equals(eventState.getValue(), value)) {
                return eventState.getDesc();
            }
        }
        return null;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }


    EventState(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
