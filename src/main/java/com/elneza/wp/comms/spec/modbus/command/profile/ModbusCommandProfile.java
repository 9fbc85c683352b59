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

    /**
     * Gets reply length.
     *
     * Type 1 adds 9 bytes of framing to the register data, type 2 adds 5;
     * any other type returns the read count unchanged.
     * @return the reply length
     */
    public int getReplyLength() {
        if (type == 1) {
            // Two bytes per register plus framing: readCount 10 gives 10*2+9 = 29.
            return readCount * 2 + 9;
        } else if (type == 2) {
            // readCount 10 gives 10*2+5 = 25.
            return readCount * 2 + 5;
        } else {
            // Here readCount is returned as the length, with no doubling.
            return readCount;
        }
    }
}
