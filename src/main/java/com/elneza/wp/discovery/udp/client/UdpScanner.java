/*
 * Sends one request to every port of every address from a single socket, then collects replies
 * until a shared three-second window ends. Replies are keyed by sender ip:port, so a later reply
 * from the same endpoint replaces an earlier one. An I/O error, including an unresolvable address,
 * ends the scan and returns the replies gathered so far.
 */
package com.elneza.wp.discovery.udp.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.hutool.json.JSONUtil;
import lombok.extern.slf4j.Slf4j;

/**
 * UDP 扫描：向每个 IP 的每个端口发送请求，收集等待时间内的响应
 */
@Slf4j
public class UdpScanner {

    /**
     * 等待响应的时间，毫秒
     */
    private static final int SCAN_TIMEOUT = 3000;

    private static final int BUFFER_SIZE = 4096;

    private UdpScanner() {
    }

    /**
     * 扫描
     *
     * @param ips     目标 IP
     * @param ports   目标端口
     * @param message 请求内容
     * @return 响应，键为 ip:port，值为响应内容（JSON 对象带上实际响应的 IP：responseIp）；发送或接收失败时为已收到的响应
     */
    public static Map<String, String> scan(String[] ips, int[] ports, String message) {
        Map<String, String> responses = new LinkedHashMap<>();
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            for (String ip : ips) {
                InetAddress address = InetAddress.getByName(ip.trim());
                for (int port : ports) {
                    socket.send(new DatagramPacket(data, data.length, address, port));
                }
            }
            // The window starts only after all sends finish.
            long deadline = System.currentTimeMillis() + SCAN_TIMEOUT;
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining;
            while ((remaining = deadline - System.currentTimeMillis()) > 0) {
                // The timeout is reset to the time left on each pass, so a receive never waits
                // past the deadline. The loop condition keeps it above zero, which would mean
                // waiting forever.
                socket.setSoTimeout((int) remaining);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String ip = packet.getAddress().getHostAddress();
                // Only the received length is read, because the reused buffer may still hold bytes
                // from a longer earlier reply.
                String body = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
                // JSON object replies gain a responseIp field, and other bodies are stored as
                // received.
                responses.put(ip + ":" + packet.getPort(), JSONUtil.isTypeJSONObject(body) ? JSONUtil.parseObj(body).set("responseIp", ip).toString() : body);
            }
        } catch (IOException e) {
            log.warn("udp scan failed: {}", e.getMessage());
        }
        log.debug("udp scan got {} responses", responses.size());
        return responses;
    }
}
