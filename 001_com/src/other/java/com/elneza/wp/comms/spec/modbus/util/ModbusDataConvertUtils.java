/*
 * Static helpers that format bytes and numbers as hex text for debug output, and split an int into
 * two 16-bit registers or four big-endian bytes.
 */
package com.elneza.wp.comms.spec.modbus.util;

public class ModbusDataConvertUtils {

	/**
	 * this is used to debug, it formats the received or sent bytes as a hex string
	 */
	public static String toHexString(byte[] data, int start, int length) {

		StringBuffer str = new StringBuffer();
		if (data == null) {
			return "null data!";
		}

		// The length is clamped to the bytes left after start. For example, asking for 10 bytes
		// from offset 2 of a 4-byte array prints only 2 bytes, such as "01AB", with no separators.
		int limit = data.length - start;
		if (length > limit) {
			length = limit;
		}

		int b;
		for (int i = start; i < start + length; i++) {
			b = data[i];
			str.append(twoHexString(b));
		}

		return str.toString();
	}

	/**
	 * translate the int to 2 digit hex string
	 */
	public static String twoHexString(int value) {

		// Masking with 0xFF turns a negative byte such as -1 into "FF" rather than "FFFFFFFF".
		String slen = (Integer.toHexString(value & 0xFF)).toUpperCase();
		if (slen.length() < 2) {
			slen = "0" + slen;
		}

		return slen;

	}

	/**
	 * this is used for debug
	 */
	public static String hexToString(String value) {

		// The input is decimal text; "255" becomes "0x000000ff", zero-padded to eight lowercase
		// hex digits.
		int valueInt = Integer.parseInt(value);
		StringBuffer sb = new StringBuffer(10);

		String hexValue = Integer.toHexString(valueInt);
		int length = hexValue.length();

		sb.append("0x");
		for (int i = 0; i < 8 - length; i++) {
			sb.append("0");
		}
		sb.append(hexValue);

		return new String(sb);
	}



	/**
	 * from string value to short
	 */
	public static short[] intToShort(String value) {

		int valueInt = Integer.parseInt(value);

		return intToShort(valueInt);
	}

	public static short[] intToShort(int value) {

		short[] ss = new short[2];

		// Index 0 holds the high word and index 1 the low word, e.g. 0x00012345 gives {0x0001,
		// 0x2345}.
		ss[1] = (short)(value & 0xFFFF);
		ss[0] = (short)((value & 0xFFFF0000) >> 16);

		return ss;
	}

	public static byte[] convertIntToBytesForTwoRegisters(int value) {
		byte[] data = new byte[4];
		data[0] = (byte) ((value & 0xFF000000)>>24);
		data[1] = (byte) ((value & 0x00FF0000)>>16);
		data[2] = (byte) ((value & 0x0000FF00)>>8);
		data[3] = (byte) (value & 0x000000FF);
		return data;
	}
}
