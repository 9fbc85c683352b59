/*
 * Static helpers for the byte protocol: an XOR checksum over a byte range, sign extension of 1- to
 * 3-byte values to int, and hex formatting. descHid is a mutable static array shared by all
 * callers.
 */
package brasanex.shut.imp;

import brasanex.shut.ConstShut;
import brasanex.shut.parser.ConstDescriptor;

public class ShutTool implements ConstShut, ConstDescriptor {
    //用来保存Descriptor数据
    public static byte[] descHid = new byte[9];

    /**
     * XORs buffer[index] through buffer[index+len-1] into one byte; for example 0x12 ^ 0x34 gives
     * 0x26, and len 0 gives 0. The sign extension of negative bytes affects only the upper bits,
     * which the mask drops.
     */
    public static byte calcCheckSum(byte[] buffer, int index, int len) {
        int checksum = 0;
        for (int i = index; i < index + len; i++) {
            checksum ^= buffer[i];
        }
        return (byte) (checksum & 0x00ff);
    }

    public static int formatValue(int value, int size) {
        // Sign-extends from the top bit of the given size; for example, value 0x80 with size 1
        // becomes 0xFFFFFF80 (-128). Any size other than 1, 2 or 3 leaves the value unchanged.
        if (size == 1) { // 1 byte
            if ((value & 0x80) == 0x80)
                value |= 0xFFFFFF00;
        } else if (size == 2) // 2 byte
        {
            if ((value & 0x8000) == 0x8000)
                value |= 0xFFFF0000;
        } else if (size == 3) //3 byte
        {
            if ((value & 0x800000) == 0x800000)
                value |= 0xFF000000;
        }
        return value;
    }

    public static String getHex(byte[] bv) {
        return getHex(bv, 0, bv.length);
    }

    public static String getHex(byte[] bv, int off, int len) {
        // Limits len so the loop stops at the end of the array; each byte is prefixed with a
        // space, so the result starts with " ".
        if(len>bv.length-off)
            len = bv.length -off;
        String s = "";
        for (int i = off; i < off + len; i++) {
            s += " " + ShutTool.twoHexString(bv[i]);
        }
        return s;
    }

    public static String twoHexString(int value) {
        // A negative byte becomes eight hex digits and only the last two are kept, so (byte)0xAB
        // gives "AB"; a single digit is padded, so 5 gives "05".
        String s = Integer.toHexString(value).toUpperCase();
        int len = s.length();
        if (len < 2)
            return "0" + s;
        else
            return s.substring(len - 2, len);
    }

    public static String fourHexString(int value) {
        // Pads with zeros and keeps the last four digits, so 0x1A gives "001A" and 0x12345 gives
        // "2345".
        String s = "000" + Integer.toHexString(value).toUpperCase();
        int len = s.length();
        return s.substring(len - 4, len);
    }

}
