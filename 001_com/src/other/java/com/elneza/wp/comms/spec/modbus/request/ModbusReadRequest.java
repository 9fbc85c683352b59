package com.elneza.wp.comms.spec.modbus.request;

import com.digitalpetri.modbus.FunctionCode;
import lombok.Data;

@Data
public class ModbusReadRequest {
  /**
   * ModbusFunction Code
   */
  private int funCode;
  /**
   * The reg address for current request
   */
  private int address;

  /**
   * The reg number for current request
   */
  private int readCount;

  /**
   * Expected length of a successful reply to this request
   */
  public int getReplyLength() {
    // Coils pack eight per byte, rounded up. The extra 5 bytes cover address, function code, byte
    // count and two-byte CRC, so 10 coils give 7.
    if(funCode == FunctionCode.ReadCoils.getCode() || funCode == FunctionCode.ReadDiscreteInputs.getCode()){
      int dataLen = (int) Math.ceil(( double)readCount/(double)8);
      return dataLen + 5;
    }
    else if(funCode == FunctionCode.ReadHoldingRegisters.getCode() || funCode == FunctionCode.ReadInputRegisters.getCode()){
      // Two bytes per register, so 3 registers give 11.
      return 2 * readCount + 5;
    }
    return readCount;
  }
}
