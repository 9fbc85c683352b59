/*
 * Names the Modbus command profiles; ModbusProfileProvider keys its loaded profiles by these
 * values.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

public enum ModbusCommandID {
    IDENTIFIERS, WARNINGS, STATUS, MEASUREMENTS, CONFIGURATIONS, SETTING, SHUTDOWNDELAY,
    SALICRU_IDENTIFIERS, SALICRU_WARNINGS, SALICRU_MEASUREMENTS, SALICRU_SETTING, SALICRU_SHUTDOWNDELAY,
    SALICRU_CONFIGURATIONS
}
