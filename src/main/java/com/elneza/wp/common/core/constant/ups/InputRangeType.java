/*
 * Input voltage range settings, each with an int id and a one-letter short name. A setting can be
 * looked up by either value, and both lookups return null when nothing matches.
 */
package com.elneza.wp.common.core.constant.ups;

public enum InputRangeType {
    Normal(0, "N"),
    Wide(1,"W"),
    Generator(2, "G"),
    ;

    private int id;
    private String simpleName;

    public static InputRangeType idOf(int id) {
        for(InputRangeType type : InputRangeType.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return null;
    }


    /**
     * Calls equals on each constant's name, so a null argument returns null instead of throwing.
     * Matching is case-sensitive, so nameOf("w") returns null.
     */
    public static InputRangeType nameOf(String name) {
        for(InputRangeType type : InputRangeType.values()) {
            if(type.getSimpleName().equals(name)) {
                return type;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getSimpleName() {
        return simpleName;
    }


    InputRangeType(int id, String simpleName) {
        this.id = id;
        this.simpleName = simpleName;
    }
}
