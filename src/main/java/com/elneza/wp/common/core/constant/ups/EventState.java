/*
 * Event lifecycle states, each holding an integer value and a message key. The enum implements
 * SensitizeColumn, whose equalsValue is what matches and isActive(Object) delegate to.
 */
package com.elneza.wp.common.core.constant.ups;

import java.util.List;
import java.util.Objects;

import com.elneza.wp.common.core.enums.SensitizeColumn;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EventState implements SensitizeColumn {
    active(1, "event.eventState.active"),
    released(2, "event.eventState.released"),
    inactive(3, "event.eventState.inactive");

    private final Integer value;

    private final String desc;

    /**
     * Returns the description key, not the constant: 2 gives "event.eventState.released". A null
     * or unknown value yields null. Objects.equals compares the boxed values by content.
     */
    public static String fromValue(Integer value) {
        for (EventState e : EventState.values()) {
            if (Objects.equals(e.getValue(), value)) {
                return e.getDesc();
            }
        }

        return null;
    }

    public boolean matches(Integer value) {
        return equalsValue(value);
    }

    public boolean isActive(Object value) {
        return equalsValue(value);
    }

    /**
     * True when the list of event states holds this value.
     */
    public boolean isActive(List<Integer> values) {
        // A null list gives false instead of throwing. contains uses Integer.equals, so boxed
        // values compare by content.
        return values != null && values.contains(this.value);
    }
}
