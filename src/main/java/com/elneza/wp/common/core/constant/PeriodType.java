/*
 * Enumerates schedule period kinds, each with a numeric id. fromId maps an id back to its
 * constant.
 */
package com.elneza.wp.common.core.constant;

import lombok.Getter;

public enum PeriodType {
    Once(1),
    Daily(2),
    Weekly(3),
    Monthly(4),
    ThreeMonth(5),
    SixMonth(6),
    Invalid(-1);

    /**
     * Scans the constants in declaration order. An unmatched id such as 0 or 7 yields Invalid, and
     * -1 yields Invalid by matching it.
     */
    public static PeriodType fromId(int id) {
        for (PeriodType type : PeriodType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return PeriodType.Invalid;
    }

    @Getter
    private int id;

    PeriodType(int id) {
        this.id = id;
    }
}
