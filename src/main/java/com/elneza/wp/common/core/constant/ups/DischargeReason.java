/*
 * Pairs the two discharge causes, AC failure and battery test, with ids 1 and 2.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DischargeReason {

    ACFail(1),
    BatteryTest(2);

    private int id;
}
