/*
 * Lists battery conditions from unknown to failure, numbered 1 to 6.
 */
package com.elneza.wp.common.core.constant.ups;

public enum BatteryStatus {
    UNKNOWN(1), NORMAL(2), LOW(3), DEPLETED(4), DISCHARGING(5), FAILURE(6);


    private int id;

    public int getId() {
        return id;
    }

    BatteryStatus(int id) {
        this.id = id;
    }
}
