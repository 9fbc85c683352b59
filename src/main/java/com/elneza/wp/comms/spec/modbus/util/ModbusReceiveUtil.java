/*
 * Decodes a raw Modbus response payload into a list of DataRow entries, either as 16-bit registers
 * read high byte first from byte pairs or as one unsigned byte per entry.
 */
package com.elneza.wp.comms.spec.modbus.util;

import com.elneza.wp.comms.spec.modbus.model.DataRow;

import java.util.ArrayList;

public class ModbusReceiveUtil {

    public static ArrayList<DataRow> convertData(int beginAddr, byte[] data, boolean is16) {
        ArrayList<DataRow> list = new ArrayList<>();

        if (is16) {
            for (int i = 0; i < data.length; i += 2) {
                // High position first
                int v0 = ((data[i]) << 8) & 0xff00;
                int v1 = (data[i + 1]) & 0xff;
                int v = v0 + v1;
                // For bytes 0x12, 0x34 at i = 0 the row gets 1, beginAddr and 0x1234 (4660); the
                // masks strip sign extension, so a first byte of 0x80 yields 0x8000 rather than a
                // negative value.
                DataRow row = new DataRow((i / 2 + 1), (beginAddr + i / 2), v);
                list.add(row);
            }
        }
        else {
            for (int i = 0; i < data.length; i += 1) {
                // One byte per value
                int v0 = (data[i]) & 0xff;
                int v = v0;
                DataRow row = new DataRow((i + 1), (beginAddr + i), v);
                list.add(row);
            }
        }

        return list;
    }

}
