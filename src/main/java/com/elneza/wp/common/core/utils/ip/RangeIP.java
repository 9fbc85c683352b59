/*
 * Walks IPv4 addresses in dotted form from a start address up to an end address, one per call. The
 * constructor splits both addresses into four octets. nextIP formats the start octets and then
 * advances them in place with carry, so the start array acts as a one-way cursor. getIpCount
 * measures what remains from that cursor to the end.
 */
package com.elneza.wp.common.core.utils.ip;

import com.elneza.wp.common.core.utils.StrUtils;

import java.util.List;

/**
 * @description: == 生成 startip 与 endip 中间范围的 IP 地址
 */
public class RangeIP {
    private long[] startip = new long[4];
    private long[] endip = new long[4];

    public RangeIP(String startIP, String endIP) {
        List<String> startstr = StrUtils.split(startIP, ".");
        List<String> endstr = StrUtils.split(endIP, ".");

        for (int i = 0; i < 4; i++) {
            // Each address needs at least four dot-separated numeric parts; extra parts are
            // ignored and non-numeric ones throw NumberFormatException.
            startip[i] = Long.parseLong(startstr.get(i));
            endip[i] = Long.parseLong(endstr.get(i));
        }
    }

    public String nextIP() {
        if (!haveNext()) {
            return null;
        }

        String ip = String.valueOf(startip[0]);
        ip += "." + String.valueOf(startip[1]);
        ip += "." + String.valueOf(startip[2]);
        ip += "." + String.valueOf(startip[3]);

        addOne();

        return ip;
    }

    public long getIpCount() {
        long l = (endip[0] - startip[0]) * 256 * 256 * 256
                + (endip[1] - startip[1]) * 256 * 256
                + (endip[2] - startip[2]) * 256
                + (endip[3] - startip[3])
                + 1;

        if (l < 0) {
            l = 0;
        }
        return l;
    }

    private long getLong(long[] ip) {
        return (ip[0] * 256 * 256 * 256)
                + (ip[1] * 256 * 256)
                + (ip[2] * 256)
                + (ip[3]);
    }

    private boolean haveNext() {
        return getLong(startip) <= getLong(endip);
    }

    private void addOne() {
        startip[3]++;
        if (startip[3] > 255) {
            startip[3] = 0;
            startip[2]++;
            if (startip[2] > 255) {
                startip[2] = 0;
                startip[1]++;
                if (startip[1] > 255) {
                    startip[1] = 0;
                    startip[0]++;
                }
            }
        }

    }

}
