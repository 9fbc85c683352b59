/*
 * Maps recurrence periods to fixed integer ids and back, with Invalid as the fallback.
 */
package com.elneza.wp.common.core.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum PeriodType {
    Once(1),
    Daily(2),
    Weekly(3),
    Monthly(4),
    ThreeMonth(5),
    SixMonth(6),
    Invalid(-1);

    private int id;

    /**
     * Scans values in order, so an unknown id such as 0 or 7 yields Invalid, never null.
     */
    public static PeriodType idOf(int id) {
        for (PeriodType periodType : values()) {
            if (periodType.getId() == id) {
                return periodType;
            }
        }
        return Invalid;
    }
}
