package monitor1;

import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.StrUtil;

/**
 * Hex and number text helpers of the Service Tool.
 */
public class MathTools {

    private MathTools() {
    }

    /**
     * Upper-case hex of all bytes without separators: {0x0A, 0xFF} gives "0AFF".
     */
    public static String byteToHexString(byte[] bytes) {
        return HexUtil.encodeHexStr(bytes, false);
    }

    /**
     * Reads each pair of hex digits as one character: "4142" gives "AB". A trailing single digit
     * is ignored.
     */
    public static String hexStringToAsciiString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Reverses the byte order of a hex string, turning little-endian hex into a number's usual
     * order: "D007" gives "07D0".
     */
    public static String reverseString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    /**
     * Four upper-case hex digits: 0x430 gives "0430".
     */
    public static String toFourHexString(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    /**
     * Two upper-case hex digits: 1 gives "01".
     */
    public static String toTwoHexString(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /**
     * Left-pads the decimal value with zeros to the width: (25, 4) gives "0025".
     */
    public static String fillString(int value, int width) {
        return StrUtil.padPre(String.valueOf(value), width, '0');
    }

    /**
     * Reads a hex string as a number: "5F5E1000" gives 1600000000.
     */
    public static long transfer16to10(String hex) {
        return Long.parseLong(hex, 16);
    }
}
