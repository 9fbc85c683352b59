/*
 * Integer-coded warranty states, ids 0 to 3, from unset start time to expired.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum WarrantyStatus {
    StartTimeNotSet(0),
    Normal(1),
    ExpiresSoon(2),
    Expired(3);

    private int id;
}
