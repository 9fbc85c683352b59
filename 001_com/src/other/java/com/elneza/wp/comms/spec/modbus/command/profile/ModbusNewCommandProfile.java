/*
 * Groups a protocol's data items by Modbus data area and returns the group that matches a read
 * function code.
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
     * Maps the standard read codes 1 (coils), 2 (discrete inputs), 4 (input registers) and 3
     * (holding registers) to their lists; write codes or any other code return null, as does an
     * area the profile left unset.
     */
    public List<ModbusDataItem> getItemsByFunctionCode(int functionCode) {
        if (functionCode == FunctionCode.ReadCoils.getCode()) {
            return coil;
        } else if (functionCode == FunctionCode.ReadDiscreteInputs.getCode()) {
            return inputStatus;
        } else if (functionCode == FunctionCode.ReadInputRegisters.getCode()) {
            return inputRegister;
        } else if (functionCode == FunctionCode.ReadHoldingRegisters.getCode()) {
            return holdingRegister;
        }
        return null;
    }
}
