/*
 * Lists battery charge-management states, each with a fixed integer id from getId.
 */
package com.elneza.wp.common.core.constant.ups;

public enum AbmStatus {
    CHARGING(1),
    DISCHARGING(2),
    FLOATING(3),
    RESTING(4),
    OFF(5);

    private int id;

    public int getId() {
        return id;
    }

    AbmStatus(int id) {
        this.id = id;
    }
}
