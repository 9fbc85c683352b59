/*
 * Gives each ABM state a fixed integer id from 1 to 5, read through the Lombok-generated getId.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum AbmStatus {

    CHARGING(1),
    DISCHARGING(2),
    FLOATING(3),
    RESTING(4),
    OFF(5);

    private int id;
}
