package com.elneza.wp.comms.spec.modbus.model;

import java.nio.charset.StandardCharsets;

import lombok.Getter;

@Getter
public class DataRow {

    private int regNo;
    private String sAddr;
    private String vHex;
    private String vDec;
    private String vByte;
    private String vChar;
    private String vBit;
    private int value;
    private int addr;

    /**
     * 构造函数，用于初始化 DataRow 对象。
     * 
     * @param regNo 寄存器编号。
     * @param sAddr 起始地址。
     * @param data 需要解析的数据。
     */
    public DataRow(int regNo, int sAddr, int data) {

        // 存储寄存器编号和起始地址
        this.regNo = regNo;
        this.addr = sAddr;
        this.sAddr = getHex(sAddr) + " : " + sAddr;  // 将起始地址转换为16进制字符串和整型字符串

        // 存储原始数据
        this.value = data;

        this.vHex = getHex(data);  // 将数据转换为16进制字符串

        // show 0xFFFF as -1
        if (((data & 0xFFFF) == 65535)) {
            vDec = "-1";
        } else {
            vDec = String.valueOf(data);  // 将数据转换为整型字符串
        }

        vByte = getByteString(data);  // 将数据转换为字节字符串
        
        vChar = getCharString(data);  // 将数据转换为字符字符串

        vBit = getBitString(data);  // 将数据转换为位字符串
    }

    /**
     * 将整数转换为16进制字符串。
     * 
     * @param v 需要转换的整数。
     * @return 转换后的16进制字符串。
     */
    private String getHex(int v) {
        // Three zeros pad short results so the last four digits can always be taken, e.g. 0xA
        // gives "000a" and then "0x000A". Values above 0xFFFF keep only their low four digits.
        String str = "000" + Integer.toString(v, 16);
        int len = str.length();
        str = str.substring(len - 4, len);  // 只保留低4位
        str = str.toUpperCase();  // 转换为大写字母
        str = "0x" + str;  // 添加前缀
        return str;
    }

    /**
     * 将整数转换为字节字符串。
     * 
     * @param v 需要转换的整数。
     * @return 转换后的字节字符串。
     */
    private String getByteString(int v) {
        String str;
        // The high byte is left-padded to width three so columns line up. 0xFF in either byte
        // prints -1 instead of 255.
        int b = (v & 0xFF00) >> 8;  // 提取高字节
        // show 0xFF as -1
        if (b == 0xFF) {
            str = "-1";
        } else {
            str = Integer.toString(b);
            int len = str.length();
            if (len < 2) {
                str = "  " + str;  // 补齐两位
            } else if (len < 3) {
                str = " " + str;  // 补齐一位
            }
        }

        b = v & 0xFF;  // 提取低字节
        // show 0xFF as -1
        if (b == 0xFF) {
            str += " : -1";
        } else {
            str += " : " + Integer.toString(b);  // 添加低字节
        }
        return str;
    }

    /**
     * 将整数转换为字符字符串。
     * 
     * @param v 需要转换的整数。
     * @return 转换后的字符字符串。
     */
    private String getCharString(int v) {
        byte space = (byte) ' ';  // 空格字符
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((v >> 8) & 0xFF);  // 提取高字节
        // don't show control or non-printable characters
        if (bytes[0] < 33 || bytes[0] >= 127) {
            bytes[0] = space;
        }
        bytes[1] = (byte) (v & 0xFF);  // 提取低字节
        // don't show control or non-printable characters
        if (bytes[1] < 33 || bytes[1] >= 127) {
            bytes[1] = space;
        }
        return new String(bytes, StandardCharsets.UTF_8);  // 转换为字符字符串
    }

    /**
     * 将整数转换为位字符串。
     * 
     * @param v 需要转换的整数。
     * @return 转换后的位字符串。
     */
    private String getBitString(int v) {
        // Fifteen zeros give at least 16 digits for any non-negative value, e.g. 5 gives "00000000
        // - 00000101".
        String str = "000000000000000";  // 初始化位字符串
        str += Integer.toString(v, 2);  // 将整数转换为二进制字符串
        int len = str.length();
        str = str.substring(len - 16, len);  // 只保留低16位
        str = str.substring(0, 8) + " - " + str.substring(8, 16);  // 格式化位字符串
        return str;
    }

    /**
     * 获取当前值。
     * 
     * @return 当前值。
     */
    public int getValue() {
        // show 0xFFFF as -1
        if (value == 0xFFFF) {
            return -1;
        }
        return value;
    }

    /**
     * 将 DataRow 对象转换为字符串。
     * 
     * @return 转换后的字符串。
     */
    @Override
    public String toString() {
        return regNo + " : " + sAddr + " : " + vHex + " : " + vDec + " : " + vByte + " : " + vBit;
    }
}
