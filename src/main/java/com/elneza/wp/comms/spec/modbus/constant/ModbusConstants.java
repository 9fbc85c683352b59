/*
 * Shared integer constants: an address value and two Modbus transport type codes.
 */
package com.elneza.wp.comms.spec.modbus.constant;

public interface ModbusConstants {

    int ADDRESS = 1;

    int MODBUS_TYPE_TCP = 1;

    int MODBUS_TYPE_RTU = 2;

}
