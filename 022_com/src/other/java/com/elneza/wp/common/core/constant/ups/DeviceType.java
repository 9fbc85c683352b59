/*
 * Lists the device kinds by integer id. fromId scans the constants and returns Invalid (-1) for
 * any unknown id. EventCode.listByDeviceType compares against these ids to choose an event-code
 * range.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DeviceType {
    /**
     * ups
     */
    UPS(1),

    /**
     * ac
     */
    AC(2),

    /**
     * pdu
     */
    PDU(3),

    /**
     * invalid
     */
    Invalid(-1);

    private final int id;

    public static DeviceType fromId(int id){
        for (DeviceType value : DeviceType.values()) {
            if(value.getId() == id)
                return value;
        }

        return Invalid;
    }

}
