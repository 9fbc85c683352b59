/*
 * Lists battery module status levels, each with an integer id: 0 to 4, plus -1 for lost
 * communication.
 */
package com.elneza.wp.comms.constant;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum LithiumBatteryModuleStatus {
    NORMAL(0),
    INFORMATION(1),
    WARNING_FAILURE(2),
    PROTECTED(3),
    FAULT(4),
    COMMUNICATION_LOST(-1);
    private final int id;

}
