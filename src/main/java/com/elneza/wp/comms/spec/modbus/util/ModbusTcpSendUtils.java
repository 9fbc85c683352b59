/*
 * Builds Modbus TCP request frames for reading holding registers, writing one register and writing
 * several registers from a hex string; getCommand dispatches on the command's function code and
 * returns null for a null command or any other code. Each frame starts with a transaction id of 0,
 * a protocol id of 0, a two-byte length and a unit id of 1, and no CRC is added.
 */
package com.elneza.wp.comms.spec.modbus.util;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;

import java.util.Objects;
import java.util.regex.Pattern;

public class ModbusTcpSendUtils {

    public static byte[] getCommand(ModbusCommand command) {
        byte[] commandData = null;
        if (Objects.isNull(command)) {
            return null;
        }

        if (command.getFunCode() == FunctionCode.ReadHoldingRegisters.getCode()) {
            commandData = getReadCommand(command.getFunCode(), command.getAddress(), command.getValue());
        }
        else if (command.getFunCode() == FunctionCode.WriteSingleRegister.getCode()) {
            commandData = getWriteOneRegisterCommand(command.getFunCode(), command.getAddress(), command.getValue());
        }
        else if (command.getFunCode() == FunctionCode.WriteMultipleRegisters.getCode()) {
            commandData = getWriteMultiRegistersCommand(command.getFunCode(), command.getAddress(),
                    command.getValueString());
        }
        return commandData;
    }

    private static byte[] getReadCommand(int functionCode, int readAddr, int readCount) {
        byte[] data = new byte[12];

        // transaction identifier
        data[0] = 0;
        data[1] = 0;

        // protocol identifier
        data[2] = 0;
        data[3] = 0;

        // message length
        data[4] = 0;
        // The length counts the bytes after this field: unit id, function code and four bytes of
        // address and count, which makes 6.
        data[5] = (byte) (0x06);

        // Unit identifier, fixed at 1 in every frame this class builds.
        data[6] = (byte) (0x01);

        data[7] = (byte) (functionCode & 0xFF);
        data[8] = (byte) ((readAddr & 0xff00) >> 8);
        data[9] = (byte) (readAddr & 0xff);

        data[10] = (byte) ((readCount & 0xff00) >> 8);
        // The command's value is sent here as the number of registers to read, high byte first.
        data[11] = (byte) (readCount & 0xff);

        return data;
    }

    private static byte[] getWriteOneRegisterCommand(int functionCode, int writeAddr, int writeValue) {
        byte[] data = new byte[12];

        // transaction identifier
        data[0] = 0;
        data[1] = 0;

        // protocol identifier
        data[2] = 0;
        data[3] = 0;

        // message length
        data[4] = 0;
        data[5] = (byte) (0x06);

        data[6] = (byte) (0x01);

        data[7] = (byte) (functionCode & 0xFF);

        data[8] = (byte) ((writeAddr & 0xff00) >> 8);
        data[9] = (byte) (writeAddr & 0xff);

        data[10] = (byte) ((writeValue & 0xff00) >> 8);
        data[11] = (byte) (writeValue & 0xff);

        return data;
    }

    private static byte[] getWriteMultiRegistersCommand(int functionCode, int writeAddr, String writeStr) {
        // The value is written as 0x followed by hexadecimal digits, four per register, e.g. 0xa5662398
        if (!writeStr.startsWith("0x") && !writeStr.startsWith("0X")) {
            System.out.println("Invalid format, must as: 0xAABBCCDD");
            return null;
        }

        int vLen = writeStr.length() - 2; // String length without the 0x prefix
        int writeBytes = vLen / 2; // Number of write bytes
        // Each register needs four hex digits, so the digit count must be a positive multiple of
        // 4; 0xa5662398 has 8 digits, which gives 4 bytes and 2 registers.
        if (vLen < 4 || vLen % 4 != 0) {
            System.out.println("Invalid value, valid example: 0xa5662398");
            return null;
        }
        // Cannot exceed 128 hex length
        else if (vLen > 128) {
            return null;
        }

        // The length checks come first, and this check rules out non-hex characters, so the
        // parseInt calls below only see valid four-digit chunks.
        if (!Pattern.matches("[0-9a-fA-F]+", writeStr.substring(2))) {
            System.out.println("Invalid Hex Value");
            return null;
        }

        // There are 13 header bytes (7 for the MBAP header, then function, address, register count
        // and byte count), followed by the data; the 0xa5662398 example makes 17 bytes with a
        // length field of 11.
        byte[] data = new byte[13 + writeBytes];

        data[0] = 0;
        data[1] = 0;

        data[2] = 0;
        data[3] = 0;

        // Message length
        data[4] = 0;
        data[5] = (byte) (7 + writeBytes);
        data[6] = (byte) 0x01; // unit identifier

        data[7] = (byte) (functionCode & 0xFF);
        // Starting Address
        data[8] = (byte) ((writeAddr & 0xff00) >> 8);
        data[9] = (byte) (writeAddr & 0xff);

        // Register Number
        int writeRegCounts = vLen / 4;
        data[10] = (byte) ((writeRegCounts & 0xff00) >> 8);
        data[11] = (byte) (writeRegCounts & 0xff);

        // Byte count
        data[12] = (byte) (writeBytes & 0xff);

        // Write content
        int spos = 0;
        int byteCount = 0;
        String strValue = null;
        // Each four-digit chunk is parsed and stored high byte first, so a566 becomes 0xA5, 0x66
        // at offsets 13 and 14.
        for (int i = 0; i < writeRegCounts; i++) {
            spos = 2 + i * 4;
            strValue = writeStr.substring(spos, spos + 4);
            int iValue = Integer.parseInt(strValue, 16);
            data[13 + byteCount] = (byte) ((iValue & 0xff00) >> 8);
            data[13 + byteCount + 1] = (byte) (iValue & 0xff);
            byteCount += 2;
        }
        return data;
    }
}
