package com.elneza.wp.comms.spec.modbus.util;

import cn.hutool.core.io.checksum.crc16.CRC16Modbus;

/**
 * CRC-16/Modbus of RTU frames. The CRC goes on the wire low byte first.
 */
public class CrcUtils {

    /**
     * Returns a copy of data with its 2 CRC bytes appended.
     */
    public static byte[] appendCrc16(byte[] data) {
        int crc = crc16(data, data.length);
        byte[] frame = new byte[data.length + 2];
        System.arraycopy(data, 0, frame, 0, data.length);
        frame[data.length] = (byte) (crc & 0xFF);
        frame[data.length + 1] = (byte) ((crc >> 8) & 0xFF);
        return frame;
    }

    /**
     * Whether the last 2 bytes of frame are the CRC of the bytes before them.
     */
    public static boolean checkCrc(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return false;
        }
        int len = frame.length - 2;
        int crc = crc16(frame, len);
        return (frame[len] & 0xFF) == (crc & 0xFF) && (frame[len + 1] & 0xFF) == ((crc >> 8) & 0xFF);
    }

    private static int crc16(byte[] data, int len) {
        CRC16Modbus crc16 = new CRC16Modbus();
        crc16.update(data, 0, len);
        return (int) crc16.getValue();
    }
}
