/*
 * Turns one register reading into the text columns of a table row. The constructor takes a row
 * number, a register address and a value, and fills every display string at once. The display
 * strings are hex, decimal, the two bytes, printable characters and a 16-bit binary pattern.
 */
package com.elneza.wp.comms.spec.modbus.model;

import java.nio.charset.StandardCharsets;

public class DataRow {
    // 表格行对象中的数据项

    private int regNo; // Reg No.
    private String sAddr; // 起始地址
    // int 16
    private String vHex; // hex int 4-16
    // int 10
    private String vDec;
    // byte
    private String vByte; // simple byte
    private String vChar;
    // bit display
    private String vBit; //0000 0110 - 0000 0110

    private int value;
    private int addr;

    public DataRow (int no,int addr,int v) {
        this.regNo = no;
        this.addr = addr;
        // The address column shows hex and then decimal, e.g. addr 26 gives "0x001A : 26".
        this.sAddr = getHex (addr) + " : " + addr;
        this.value = v;
        this.vHex = getHex (v);
        // Only the low 16 bits are tested, so 0xFFFF shows as "-1" while 65534 stays "65534".
        if ((v & 0xFFFF) == 0xFFFF) {
            this.vDec = "-1";
        } else {
            this.vDec = String.valueOf (v);
        }
        this.vByte = getByteString (v);
        this.vChar = getCharString (v);
        this.vBit = getBitString (v);
    }

    private String getHex (int v) {
        // Pads with three zeros and keeps the last four characters, so 0x1A becomes "0001a" and
        // then "0x001A". Digits above the lowest four are dropped.
        String str = "000" + Integer.toString (v,16);
        int len = str.length ();
        str = str.substring (len - 4,len);
        str = str.toUpperCase ();
        str = "0x" + str;
        return str;
    }

    private String getByteString (int v) {
        String str;
        int high = (v & 0xFF00) >> 8;
        // A high byte of 0xFF shows as -1, and other high bytes are right-aligned to three places,
        // e.g. 0x0A05 gives " 10 : 5". The low byte is never padded.
        if (high == 0xFF) {
            str = "-1";
        } else {
            str = Integer.toString (high);
            int len = str.length ();
            if (len < 2) {
                str = "  " + str;
            } else if (len < 3) {
                str = " " + str;
            }
        }
        int low = v & 0x00FF;
        if (low == 0xFF) {
            str = str + " : -1";
        } else {
            str = str + " : " + Integer.toString (v & 0x00FF);
        }
        return str;
    }

    private String getCharString(int v){
        byte[] data = new byte[2];
        data[0] = (byte)((v >>8) & 0xFF);
        // Java bytes are signed, so bytes from 0x80 up are negative and also fail the 0x21 test.
        // Any byte that is not visible ASCII becomes a space, e.g. 0x4142 gives "AB".
        if(data[0] < 0x21 || data[0] >= 0x7F){
            data[0] = 0x20;
        }
        data[1] = (byte) (v&0xFF);
        if(data[1] < 0x21 || data[1] >= 0x7F){
            data[1] = 0x20;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private String getBitString (int v) {
        // Fifteen leading zeros make sure at least 16 digits exist before the last 16 are kept,
        // e.g. 0x0606 gives "00000110 - 00000110".
        String str = "000000000000000";
        str += Integer.toString (v,2);
        int len = str.length ();
        str = str.substring (len - 16,len);
        str = str.substring (0,8) + " - " + str.substring (8,16);
        return str;
    }

    public int getValue() {
        // Only an exact 0xFFFF maps to -1 here; other values come back unchanged.
        if(value == 0xFFFF){
            return -1;
        }
        return value;
    }

    @Override
    public String toString() {
        return regNo + " : " +
                sAddr + " : " +
                vHex + " : " +
                vDec + " : " +
                vByte + " : " +
                vBit ;
    }

    public int getRegNo() {
        return regNo;
    }

    public String getSAddr() {
        return sAddr;
    }

    public String getVHex() {
        return vHex;
    }

    public String getVDec() {
        return vDec;
    }

    public String getVByte() {
        return vByte;
    }
    public String getVChar() {
        return vChar;
    }


    public String getVBit() {
        return vBit;
    }

    public int getAddr() {
        return addr;
    }
}
