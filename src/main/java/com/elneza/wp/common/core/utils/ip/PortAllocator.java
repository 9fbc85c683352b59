/*
 * Probes local ports and returns the first free one from a caller's ordered candidate list.
 */
package com.elneza.wp.common.core.utils.ip;

import cn.hutool.core.net.NetUtil;

import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 本机端口分配工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class PortAllocator {

    /**
     * 本机端口是否可用（TCP、UDP 均未被占用）
     */
    public static boolean isPortAvailable(int port) {
        return NetUtil.isValidPort(port) && NetUtil.isUsableLocalPort(port);
    }

    /**
     * 按顺序找第一个可用的本机端口
     *
     * @param ports 候选端口
     * @return 可用端口，都不可用时为 -1
     */
    public static int findAvailablePort(List<Integer> ports) {
        // A null list or null entries are skipped; the probe reflects only that moment, so another
        // process may take the port before the caller binds it.
        if (ports != null) {
            for (Integer port : ports) {
                if (port != null && isPortAvailable(port)) {
                    return port;
                }
            }
        }
        return -1;
    }
}
