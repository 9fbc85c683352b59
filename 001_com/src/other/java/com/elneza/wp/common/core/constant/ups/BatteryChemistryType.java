/*
 * Names the two battery chemistries, acid as 0 and lithium as 1.
 */
package com.elneza.wp.common.core.constant.ups;

public enum BatteryChemistryType {
    ACID(0),
    LITHIUM(1);

    private int id;

    public int getId() {
        return id;
    }

    BatteryChemistryType(int id) {
        this.id = id;
    }
}
