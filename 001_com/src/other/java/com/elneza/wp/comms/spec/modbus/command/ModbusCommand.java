/*
 * Holds one Modbus request: a name, a function code and a start address, plus one payload. The
 * payload is a single value, a short array or a string, and each constructor fills only the fields
 * for one of these forms. Lombok's @Data adds getters, setters, equals, hashCode and toString, and
 * clone gives a field-by-field copy for reuse.
 */
package com.elneza.wp.comms.spec.modbus.command;

import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.Data;

@Data
public class ModbusCommand implements Cloneable {
    private String name;
    private int funCode;
    private int address;
    private int value;
    private short[] values;
    private String valueString;
    /**
     * Stays 0 unless the five-argument constructor sets it.
     */
    private int writeRegisterCount=0;
    /**
     * Only the two constructors that take a DataType change it; the others leave INTEGER.
     */
    private DataType type = DataType.INTEGER;

    public ModbusCommand(String name, int funCode, int address, DataType type) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.type = type;
    }
    
    public ModbusCommand(String name, int funCode, int address, DataType type, int writeRegisterCount) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.type = type;
        this.writeRegisterCount = writeRegisterCount;
    }

    public ModbusCommand(String name, int funCode, int address) {
        this.name = name;
        this.funCode = funCode;
        this.address =address;
    }

    public ModbusCommand(String name, int funCode, int address, int value) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.value = value;
    }

    public ModbusCommand(String name, int funCode, int address, String valueString) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.valueString = valueString;
    }
    public ModbusCommand(String name, int funCode, int address, short[] values) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.values = values;
    }

    @Override
    public ModbusCommand clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares the same values array as
            // the original.
            ModbusCommand modbusCommand = (ModbusCommand) super.clone();
            return modbusCommand;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

}
