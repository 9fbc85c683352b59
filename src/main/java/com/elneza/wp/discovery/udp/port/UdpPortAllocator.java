/*
 * Chooses a UDP listening port by gathering candidate ports in priority order and returning the
 * first one that a probe socket can bind. The system config's three port fields are tried first,
 * in order. The properties' port list is used only when all three are unset.
 */
package com.elneza.wp.discovery.udp.port;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.api.config.SysConfigApi;
import com.elneza.wp.discovery.properties.UdpPortSetting;
import com.elneza.wp.discovery.properties.UdpProperties;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * UDP 监听端口分配：取配置的端口中第一个可用的端口
 */
public class UdpPortAllocator {

    private UdpPortAllocator() {
    }

    /**
     * 获取可用的 UDP 端口。端口取自系统配置 UdpPortSetting，未配置时取 udp.ports
     *
     * @return 可用端口，没有可用端口时为 -1
     */
    public static int getAvailableUdpPort() {
        for (Integer port : getConfiguredPorts()) {
            // Nulls are removed only from the setting's values, so nulls from the properties list
            // are skipped here before they could be unboxed.
            if (Objects.nonNull(port) && isAvailable(port)) {
                return port;
            }
        }
        return -1;
    }

    private static List<Integer> getConfiguredPorts() {
        List<Integer> ports = new ArrayList<>();
        UdpPortSetting setting = SpringUtil.getBean(SysConfigApi.class).getConfig(UdpPortSetting.class);
        if (Objects.nonNull(setting)) {
            ports.add(setting.getUdpPort1());
            ports.add(setting.getUdpPort2());
            ports.add(setting.getUdpPort3());
            ports.removeIf(Objects::isNull);
        }
        if (ports.isEmpty()) {
            ports.addAll(SpringUtil.getBean(UdpProperties.class).getPorts());
        }
        return ports;
    }

    private static boolean isAvailable(int port) {
        // The probe socket is closed right after binding, so the port is free again when it is
        // returned to the caller.
        try (DatagramSocket ignored = new DatagramSocket(port)) {
            return true;
        } catch (SocketException e) {
            return false;
        }
    }
}
