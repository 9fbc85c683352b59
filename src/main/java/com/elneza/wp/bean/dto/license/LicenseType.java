/*
 * Each license tier carries a fixed integer code: VIP 1, trial 0, free -1.
 */
package com.elneza.wp.bean.dto.license;

public enum LicenseType {
    VIP(1),

    TRIAL(0),

    FREE(-1);

    public final int type;

    LicenseType(int type) {
        this.type = type;
    }
}
