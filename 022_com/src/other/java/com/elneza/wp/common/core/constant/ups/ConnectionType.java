/*
 * Maps each device connection kind to a fixed integer id. fromId turns a stored or received id
 * back into a constant.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ConnectionType {

    /**
     * serial
     **/
    serial(1),

    /**
     * usb to serial
     **/
    usbSerial(2),

    /**
     * hid
     **/
    hid(3),

    /**
     * nmc 2
     **/
    nmc2(4),

    /**
     * snmp protocol
     **/
    snmp(5),

    /**
     * modbus tcp
     **/
    modbusTcp(6),

    /**
     * modbus serial
     **/
    modbusSerial(7),

    /**
     * shut serial
     **/
    shutSerial(8),

    /**
     * invalid
     **/
    invalid(-1);

    private final int id;

    /**
     * Scans every constant in turn. An unknown id such as 9 returns invalid (id -1) rather than
     * null, so callers need no null check.
     */
    public static ConnectionType fromId(int id) {
        for (ConnectionType value : ConnectionType.values()) {
            if (value.getId() == id) {
                return value;
            }
        }
        return invalid;
    }

}
