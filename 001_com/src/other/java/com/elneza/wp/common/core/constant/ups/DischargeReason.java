/*
 * Records why a battery discharged: AC failure as 1, battery test as 2.
 */
package com.elneza.wp.common.core.constant.ups;

public enum DischargeReason {
    ACFail(1), BatteryTest(2);

    private int id;

    public int getId() {
        return id;
    }

    DischargeReason(int id) {
        this.id = id;
    }
}
