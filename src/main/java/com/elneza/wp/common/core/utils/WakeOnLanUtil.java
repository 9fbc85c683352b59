/*
 * Sends a Wake-on-LAN magic packet. The MAC text is checked and turned into 6 bytes, the packet is
 * built from them, and one UDP datagram goes to the configured broadcast address and port.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.HexUtil;
import cn.hutool.extra.spring.SpringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 网络唤醒（Wake-on-LAN）工具类：以 UDP 广播发送魔术包
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WakeOnLanUtil {

    private static final String DEFAULT_ADDRESS = "255.255.255.255";

    private static final int DEFAULT_PORT = 9;

    /**
     * 唤醒给定 MAC 地址的主机。发往配置项 wol.address、wol.port，默认 255.255.255.255:9
     *
     * @param mac MAC 地址，如 00:11:22:AA:BB:CC 或 00-11-22-AA-BB-CC
     * @throws IOException              发送失败
     * @throws IllegalArgumentException MAC 地址格式不对
     */
    public static void wake(String mac) throws IOException {
        // Validation runs first, so a bad MAC throws before any socket is opened.
        byte[] macBytes = toMacBytes(mac);
        // 魔术包：6 个 0xFF，随后 MAC 地址重复 16 次
        byte[] packet = new byte[6 + 16 * macBytes.length];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xFF;
        }
        // Copies start at offset 6 and step by 6 up to 96, so for a 6-byte MAC the packet of 6 +
        // 16 * 6 = 102 bytes is filled exactly.
        for (int i = 6; i < packet.length; i += macBytes.length) {
            System.arraycopy(macBytes, 0, packet, i, macBytes.length);
        }
        InetAddress address = InetAddress.getByName(getProperty("wol.address", DEFAULT_ADDRESS));
        // A non-numeric wol.port makes parseInt throw NumberFormatException before anything is
        // sent.
        int port = Integer.parseInt(getProperty("wol.port", String.valueOf(DEFAULT_PORT)));
        try (DatagramSocket socket = new DatagramSocket()) {
            // Broadcast must be enabled on the socket before it can send to a broadcast address.
            socket.setBroadcast(true);
            socket.send(new DatagramPacket(packet, packet.length, address, port));
        }
    }

    private static byte[] toMacBytes(String mac) {
        // Colons and hyphens are removed, so mixed separators pass; null becomes empty and fails
        // the check below.
        String hex = mac == null ? "" : mac.replaceAll("[:\\-]", "");
        if (!hex.matches("[0-9a-fA-F]{12}")) {
            throw new IllegalArgumentException("Invalid MAC address: " + mac);
        }
        return HexUtil.decodeHex(hex);
    }

    private static String getProperty(String key, String defaultValue) {
        // Without a Spring context the defaults are used, so wake also works outside the
        // container.
        if (SpringUtil.getApplicationContext() == null) {
            return defaultValue;
        }
        return SpringUtil.getProperty(key, defaultValue);
    }
}
