/*
 * Describes one configured Modbus read, keyed by a command ID, and works out how many reply bytes
 * to expect.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.constant.ups.data.DataCategory;

import java.util.List;

import lombok.Data;

@Data
public class ModbusCommandProfile {
    private ModbusCommandID id;
    private DataCategory dataCategory;
    private int type;
    private int funCode;
    private int address;
    private int readCount;
    private List<ModbusDataItem> replyData;

    // Expected reply length in bytes, depending on the frame type
    public int getReplyLength() {
        // For readCount 3, type 1 gives 3*2+9=15, type 2 gives 3*2+5=11, and any other type
        // returns readCount itself, 3.
        if (type == 1) {
            return readCount * 2 + 9;
        } else if (type == 2) {
            return readCount * 2 + 5;
        } else {
            return readCount;
        }
    }
}
