/*
 * Outlet power states with int ids 0 to 4, including two pending states and NOT_SUPPORTED (4).
 */
package com.elneza.wp.common.core.constant.ups;

public enum OutletStatus {
    OFF(0),
    ON(1),
    OFF_PENDING(2),
    ON_PENDING(3),
    NOT_SUPPORTED(4);

    private int id;

    public int getId() {
        return id;
    }

    OutletStatus(int id) {
        this.id = id;
    }
}
