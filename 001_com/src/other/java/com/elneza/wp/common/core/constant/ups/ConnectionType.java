/*
 * Enumerates device connection methods with integer ids; idOf maps an id back to its constant.
 */
package com.elneza.wp.common.core.constant.ups;

public enum ConnectionType {
    serial(1), usbSerial(2), hid(3), nmc2(4), snmp(5), modbusTcp(6), modbusSerial(7), shutSerial(8), invalid(-1);


    private int id;

    /**
     * Scans values in order; an unmatched id such as 0 or 9 yields invalid rather than null.
     */
    public static ConnectionType idOf(int id) {
        for (ConnectionType type : ConnectionType.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return invalid;
    }

    public int getId() {
        return id;
    }

    ConnectionType(int id) {
        this.id = id;
    }
}
