package com.elneza.wp.common.core.enums;

import java.util.Objects;

/**
 * An enum constant with a value and a description.
 */
public interface SensitizeColumn {

    Object getValue();

    String getDesc();

    /**
     * True when the given value equals this constant's value.
     */
    default boolean equalsValue(Object value) {
        return Objects.equals(getValue(), value);
    }
}
