/*
 * Splits a received byte payload into DataRow entries, one row per big-endian byte pair or one per
 * unsigned byte. Rows are numbered from 1 and addressed from beginAddr.
 */
package com.elneza.wp.comms.spec.modbus.util;

import com.elneza.wp.comms.spec.modbus.model.DataRow;

import java.util.ArrayList;

public class ModbusReceiveUtil {
    /**
     * @param is16 int is 2 bytes true int is 1 bytes false
     */
    public static ArrayList<DataRow> convertData(int beginAddr, byte[] data, boolean is16) {
        ArrayList<DataRow> list = new ArrayList<>();
        if (is16) {
            for (int i = 0; i < data.length; i += 2) {
                // Bytes {0x12, 0x34} become 0x1234 in row 1 at beginAddr. The masks stop sign
                // extension of negative bytes.
                int v0 = (data[i] << 8) & 0xFF00;
                int v1 = (data[i + 1]) & 0x00FF;
                int v = v0 + v1;
                DataRow row = new DataRow(i / 2 + 1, beginAddr + i / 2, v);
                list.add(row);
            }
            return list;
        }

        for (int i = 0; i < data.length; i++) {
            int v0 = ((int) data[i]) & 0x00FF;
            DataRow row = new DataRow(i + 1, beginAddr + i, v0);
            list.add(row);
        }
        return list;
    }
}
