/*
 * Pairs each input range kind with a numeric id and a one-letter short name. Lookups work from
 * either field, and both return null when nothing matches.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum InputRangeType {

    Normal(0, "N"),
    Wide(1, "W"),
    Generator(2, "G");

    private int id;
    private String simpleName;

    public static InputRangeType fromId(int id) {
        for (InputRangeType value : InputRangeType.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * A null name returns null because equals never matches it. Matching is case-sensitive, so "n"
     * finds nothing.
     */
    public static InputRangeType fromSimpleName(String name) {
        for (InputRangeType value : InputRangeType.values()) {
            if(value.getSimpleName().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
