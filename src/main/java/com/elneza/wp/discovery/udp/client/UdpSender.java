package com.elneza.wp.discovery.udp.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * UDP 消息发送
 */
public class UdpSender {

    private UdpSender() {
    }

    /**
     * 发送一条 UDP 消息
     *
     * @param ip      目标 IP
     * @param port    目标端口
     * @param message 消息内容
     */
    public static void send(String ip, int port, String message) throws IOException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), port));
        }
    }
}
