/*
 * Classifies devices as UPS (1) or AC (2), with Invalid (-1) as fallback.
 */
package com.elneza.wp.common.core.constant.ups;

public enum DeviceType {
    UPS(1), AC(2), Invalid(-1);

    private int id;

    /**
     * An unknown id such as 3 returns Invalid, never null.
     */
    public static DeviceType idOf(int id) {
        for (DeviceType type : DeviceType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return Invalid;
    }

    public int getId() {
        return id;
    }

    DeviceType(int id) {
        this.id = id;
    }
}
