package com.elneza.wp.comms.spec.modbus.util;

public class ModbusDataConvertUtils {

    /**
     * Convert byte array to a hexadecimal string
     */
    public static String toHexString(byte[] data, int start, int length) {
        StringBuffer hexStr = new StringBuffer();
        if (data == null) {
            // A null array yields this marker text instead of an exception.
            return "null data!";
        }
        // Only length is clamped to the array size, so the caller must keep start + length within
        // data.
        int limit = data.length;
        if (length > limit) {
            length = limit;
        }
        for (int i = start; i < (start + length); ++i) {
            byte b = data[i];
            hexStr.append(twoHexString(b));
        }

        return hexStr.toString();
    }

    /**
     * Two-digit uppercase hexadecimal string of the low byte, padded with a leading zero
     */
    public static String twoHexString(int value) {
        /** After AND 255, the maximum value is changed to two hexadecimal digits(0XFF) */
        String hex = Integer.toHexString(value & 0xFF).toUpperCase();
        if (hex.length() < 2) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * Decimal string to a 0x-prefixed hexadecimal string padded to eight digits
     */
    public static String hexToString(String value) {
        int valueInt = Integer.parseInt(value);
        StringBuffer sb = new StringBuffer(10);
        String hexValue = Integer.toHexString(valueInt);
        int length = hexValue.length();
        sb.append("0x");
        // Pads to eight digits in lowercase, e.g. "255" gives 0x000000ff; a negative input such as
        // "-1" already fills all eight, giving 0xffffffff.
        for (int i = 0; i < 8 - length; i++) {
            sb.append("0");
        }
        sb.append(hexValue);
        return new String(sb);
    }

    public static short[] intToShort(String value) {
        int valueInt = Integer.parseInt(value);
        return intToShort(valueInt);
    }

    /**
     * Split an int into its high and low 16-bit halves
     */
    public static short[] intToShort(int value) {
        // Element 0 holds the high half, e.g. 0x12345678 gives {0x1234, 0x5678}.
        short[] result = { 0, 0 };
        // low 16-bit
        result[1] = (short) (value & 0xFFFF);
        // high 16-bit
        result[0] = (short) ((value & 0xffff0000) >> 16);

        return result;
    }

    /**
     * Four bytes for two registers, high byte first, e.g. 0x01020304 gives {1, 2, 3, 4}.
     */
    public static byte[] convertIntToBytesForTwoRegisters(int v) {
        byte[] data = new byte[4];
        // High position first
        data[0] = (byte) ((v & 0xFF000000) >> 24);
        data[1] = (byte) ((v & 0x00FF0000) >> 16);
        data[2] = (byte) ((v & 0x0000FF00) >> 8);
        data[3] = (byte) (v & 0x000000FF);
        return data;
    }
}
