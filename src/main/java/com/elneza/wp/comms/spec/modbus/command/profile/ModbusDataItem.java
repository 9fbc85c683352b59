package com.elneza.wp.comms.spec.modbus.command.profile;

import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.Data;

/**
 * One entry of a Modbus profile's data list, filled from JSON by field name. The tag is a DataTag
 * name; pos and length count registers in the reply, address is the register of the new profiles.
 */
@Data
public class ModbusDataItem {

    private String   tag;

    private DataType type;

    private int      address;

    private int      pos;

    private int      length;

    private int      divisor;

    private String   expression;
}
