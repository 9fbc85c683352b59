/*
 * Builds Modbus RTU request frames: getCommand picks a builder by the command's function code,
 * each builder lays out the slave id, the function code and 16-bit fields high byte first, and the
 * frame is passed to CrcUtils.appendCrc16, whose result is returned. Function codes other than the
 * four reads and the two register writes give null.
 */
package com.elneza.wp.comms.spec.modbus.util;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;

public class ModbusRtuSendUtils {

    public static byte[] getCommand(int slaveId, ModbusCommand command) {
        byte[] commandData = null;
        if (command.getFunCode() == FunctionCode.ReadCoils.getCode()
                || command.getFunCode() == FunctionCode.ReadDiscreteInputs.getCode()
                || command.getFunCode() == FunctionCode.ReadInputRegisters.getCode()
                || command.getFunCode() == FunctionCode.ReadHoldingRegisters.getCode()) {
            // For the read codes the command's value is sent as the quantity of items to read, not
            // as data.
            commandData = getReadCommand(slaveId, command.getFunCode(), command.getAddress(), command.getValue());
        }
        else if (command.getFunCode() == FunctionCode.WriteSingleRegister.getCode()) {
            commandData = getWriteOneRegisterCommand(slaveId, command.getAddress(), command.getValue());
        }
        else if (command.getFunCode() == FunctionCode.WriteMultipleRegisters.getCode()) {
            // The register count decides how many bytes of the value go into the frame.
            commandData = getWriteMultiRegistersCommand(slaveId, command.getAddress(), command.getValue(),
                    command.getWriteRegisterCount());
        }
        return commandData;
    }

    public static byte[] getReadCommand(int slaveId, int functionCode, int readAddr, int readCount) {
        byte[] data = new byte[6];

        data[0] = (byte) (slaveId & 0xFF);
        data[1] = (byte) (functionCode & 0xFF);
        // Address and count are cut to 16 bits and sent high byte first; address 0x0102 becomes
        // the bytes 0x01, 0x02.
        data[2] = (byte) ((readAddr & 0xff00) >> 8);
        data[3] = (byte) (readAddr & 0xff);

        data[4] = (byte) ((readCount & 0xff00) >> 8);
        data[5] = (byte) (readCount & 0xff);

        return CrcUtils.appendCrc16(data);
    }

    private static byte[] getWriteOneRegisterCommand(int slaveId, int writeAddr, int writeValue) {

        byte[] data = new byte[6];
        data[0] = (byte) (slaveId & 0xFF);
        data[1] = (byte) (FunctionCode.WriteSingleRegister.getCode() & 0xFF);

        data[2] = (byte) ((writeAddr & 0xff00) >> 8);
        data[3] = (byte) (writeAddr & 0xff);

        data[4] = (byte) ((writeValue & 0xff00) >> 8);
        data[5] = (byte) (writeValue & 0xff);

        return CrcUtils.appendCrc16(data);
    }

    private static byte[] getWriteMultiRegistersCommand(int slaveId, int writeAddr, int writeValue, int writeRegCount) {

        // Seven header bytes (slave, function, address, count, byte count) plus two per register;
        // a count of 2 gives 11 bytes before the CRC.
        byte[] data = new byte[7 + writeRegCount * 2];
        data[0] = (byte) (slaveId & 0xFF);
        data[1] = (byte) (FunctionCode.WriteMultipleRegisters.getCode() & 0xFF);

        data[2] = (byte) ((writeAddr & 0xff00) >> 8);
        data[3] = (byte) (writeAddr & 0xff);

        data[4] = (byte) ((writeRegCount & 0xff00) >> 8);
        data[5] = (byte) (writeRegCount & 0xff);

        // Byte number = register number x 2
        data[6] = (byte) ((writeRegCount * 2) & 0xff);

        // Only counts of 2 and 1 fill the value bytes: two registers take all 32 bits of
        // writeValue high byte first, and one register takes its low 16 bits.
        if (writeRegCount == 2) {
            data[7] = (byte) ((writeValue & 0xFF000000) >> 24);
            data[8] = (byte) ((writeValue & 0x00FF0000) >> 16);
            data[9] = (byte) ((writeValue & 0x0000FF00) >> 8);
            data[10] = (byte) (writeValue & 0x000000FF);
        }
        else if (writeRegCount == 1) {
            data[7] = (byte) ((writeValue & 0xff00) >> 8);
            data[8] = (byte) (writeValue & 0xff);
        }
        return CrcUtils.appendCrc16(data);
    }
}
