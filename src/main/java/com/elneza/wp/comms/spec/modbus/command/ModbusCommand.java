/*
 * Describes one Modbus request: a data name, a function code, a starting register address, a
 * register count and a data type. The payload can be held in one of three forms: a single int, a
 * short array or a string. Lombok generates accessors, equals, hashCode and toString, and clone
 * gives callers a copy they can change without touching the source instance.
 */
package com.elneza.wp.comms.spec.modbus.command;

import com.elneza.wp.common.core.constant.ups.data.DataType;

import lombok.Data;

/**
 * Modbus command
 */
@Data
public class ModbusCommand implements Cloneable {

    /**
     * name of the data
     */
    private String name;

    /**
     * function code
     */
    private int funCode;

    /**
     * register address
     */
    private int address;

    /**
     * single value
     */
    private int value;

    /**
     * register values
     */
    private short[] values;

    /**
     * value as string
     */
    private String valueString;

    /**
     * write register count
     */
    private int writeRegisterCount = 0;

    /**
     * value data type
     */
    private DataType type = DataType.INTEGER;

    /**
     * Sets the data type while writeRegisterCount stays 0 and all payload fields keep their
     * defaults.
     */
    public ModbusCommand(String name, int funCode, int address, DataType type) {
        this.name = name;
        this.funCode = funCode;
        this.address = address;
        this.type = type;
    }

    /**
     * Only constructor that sets writeRegisterCount; the payload is left empty to be filled later
     * through the setters.
     */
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
        this.address = address;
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

    /**
     * Clone method
     */
    @Override
    public ModbusCommand clone() {

        // Object.clone copies fields shallowly, so a copy shares the same values array reference
        // as its source.
        try {
            return (ModbusCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot occur because the class implements Cloneable; wrapping it as an unchecked
            // error spares callers a catch block.
            throw new InternalError(e);
        }
    }
}
