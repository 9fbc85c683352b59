/*
 * Enum of event states, each pairing an integer code with a message key; the static getDesc maps a
 * code back to that key.
 */
package com.elneza.wp.common.core.constant.ups;

import com.elneza.wp.common.core.enums.BaseEnum;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 事件状态类
 *  active=1 released=2 inactive=3
 */
@AllArgsConstructor
@Getter
public enum EventState implements BaseEnum {

    active(1, "event.eventState.active"),
    released(2, "event.eventState.released"),
    inactive(3, "event.eventState.inactive");

    private final Integer value;

    private final String desc;

    /**
     * Linear scan that compares with Objects.equals, so a null value, or any code other than 1, 2
     * or 3, returns null.
     */
    public static String getDesc(Integer value) {
        for (EventState eventState : values()) {
            if (Objects.equals(eventState.getValue(), value)) {
                return eventState.getDesc();
            }
        }
        return null;
    }
}
