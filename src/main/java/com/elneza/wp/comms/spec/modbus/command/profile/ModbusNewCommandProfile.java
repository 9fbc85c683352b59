/*
 * JSON-loaded profile holding one data item list per Modbus read table, stored by
 * ModbusNewProfileProvider under protocolId and queried by function code.
 */
package com.elneza.wp.comms.spec.modbus.command.profile;

import com.digitalpetri.modbus.FunctionCode;

import java.util.List;

import lombok.Data;

@Data
public class ModbusNewCommandProfile {
    private int protocolId;
    private int deviceType;
    private int modbusType;

    private List<ModbusDataItem> coil;
    private List<ModbusDataItem> inputStatus;
    private List<ModbusDataItem> inputRegister;
    private List<ModbusDataItem> holdingRegister;

    /**
     * Gets items by function code.
     *
     * @param functionCode the function code
     * @return the items by function code
     */
    public List<ModbusDataItem> getItemsByFunctionCode (int functionCode) {
        // Maps the standard Modbus read codes, 1 coils, 2 discrete inputs, 4 input registers and 3
        // holding registers, to their lists; any other code, such as write code 6, returns null.
        if (functionCode == FunctionCode.ReadCoils.getCode()) return coil;
        if (functionCode == FunctionCode.ReadDiscreteInputs.getCode()) return inputStatus;
        if (functionCode == FunctionCode.ReadInputRegisters.getCode()) return inputRegister;
        if (functionCode == FunctionCode.ReadHoldingRegisters.getCode()) return holdingRegister;
        return null;
    }
}
