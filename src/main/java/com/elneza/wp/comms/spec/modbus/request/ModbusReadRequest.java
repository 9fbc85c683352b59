/*
 * Describes a Modbus read and computes how many RTU reply bytes to expect.
 */
package com.elneza.wp.comms.spec.modbus.request;

import com.digitalpetri.modbus.FunctionCode;

import lombok.Data;

@Data
public class ModbusReadRequest {

    private int funCode;

    private int address;

    private int readCount;

    public int getReplyLength() {
        if (funCode == FunctionCode.ReadCoils.getCode() || funCode == FunctionCode.ReadDiscreteInputs.getCode()) {
            // Bits pack eight per byte, rounded up, plus 5 frame bytes, e.g. 10 coils give 2 + 5 =
            // 7.
            int dataLen = (int) Math.ceil(readCount / 8.0);
            return dataLen + 5;
        } else if (funCode == FunctionCode.ReadHoldingRegisters.getCode() || funCode == FunctionCode.ReadInputRegisters.getCode()) {
            return readCount * 2 + 5;
        }
        // todo report an error here?
        return readCount;
    }
}
