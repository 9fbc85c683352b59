/*
 * Runs one UDP discovery pass and returns every reply as "ip|reply text". get builds the target
 * list from the config's ipType and opens a socket. It starts a receiver on the shared executor,
 * sends the command twice to each target not excluded, then waits for the receiver before closing
 * the socket. The receiver fills the result list that get returns. Errors are logged and added to
 * searchData as diagnostic text instead of being thrown.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.ip.RangeIP;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.UdpSearchConfig;
import com.elneza.wp.comms.search.data.SearchData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UdpSearchTask implements Supplier<List<String>> {

    private UdpSearchConfig searchConfig;
    private SearchData searchData;

    public UdpSearchTask(UdpSearchConfig searchConfig, SearchData searchData) {
        this.searchConfig = searchConfig;
        this.searchData = searchData;
    }

    // 返回搜索结果，ip|结果内容
    @Override
    public List<String> get() {
        List<String> result = new ArrayList<>();
        try {
            log.info("开始发送UDP包 "+searchConfig.getSendCommand());
            byte[] buf = searchConfig.getSendCommand().getBytes(StandardCharsets.UTF_8);

            List<String> toIps = new ArrayList<>();
            // Any ipType other than 1, 2 or 3 leaves toIps empty, so nothing is sent but the
            // receiver still waits 3000 ms.
            if (searchConfig.getIpType() == 1) {
                //本地子网搜索
                toIps.addAll(IpUtils.getAddrListLocalSearchNeeded());
            } else if (searchConfig.getIpType() == 2) {
                //指定IP地址
                toIps.addAll(searchConfig.getIps());
            } else if (searchConfig.getIpType() == 3) {
                //指定IP范围
                RangeIP rangeIP = new RangeIP(searchConfig.getStartIp(), searchConfig.getEndIp());
                String ip = null;
                while ((ip = rangeIP.nextIP()) != null) {
                    toIps.add(ip);
                }
            }
            log.info("UDP包 toIps "+JsonUtils.objectToJsonString(toIps));

            // The listen window grows 20 ms per target, e.g. 100 targets give 3000 + 100 * 20 =
            // 5000 ms.
            long readWaitTime = 3000 + (toIps.size() * 20L);
            log.info("readWaitTime =  "+readWaitTime);

            List<String> excludeIps = searchConfig.getExcludeIps();
            DatagramSocket socket = connect();
            log.info("创建 socket =  "+socket);

            List<String> ipsFound = new ArrayList<>();
            if (socket != null) {
                // The receiver is submitted before any send and shares the socket, excludeIps,
                // result and ipsFound with this thread.
                Future<?> future = Comms.getInstance().sharedExecutor().submit(() -> {
                    int recBufLen = 1024;
                    byte[] recBuf = new byte[recBufLen];
                    DatagramPacket packet = new DatagramPacket(recBuf, recBufLen);

                    long startTime = System.currentTimeMillis();
                    // The deadline is only checked between receives, so with the 1000 ms socket
                    // timeout the loop can run up to about a second past readWaitTime.
                    while ((System.currentTimeMillis() - startTime) < readWaitTime) {
                        try {
                            log.info("before socket.receive");
                            socket.receive(packet);
                            log.info("after socket.receive");
                            InetAddress packetAddress = packet.getAddress();
                            // Empty or address-less packets are skipped without being recorded.
                            if (packetAddress == null || packet.getLength() <= 0) continue;
                            String ip = packetAddress.getHostAddress();
                            if (!CollectionUtil.isEmpty(excludeIps) && excludeIps.contains(ip)) {
                                continue;
                            }
                            // Only the first reply from each address is kept, so later replies
                            // from the same host are dropped even if their text differs.
                            if (ipsFound.contains(ip)) continue;
                            // The buffer is 1024 bytes, so any longer datagram arrives truncated.
                            String value = new String(recBuf, 0, packet.getLength(), StandardCharsets.UTF_8);
                            result.add(ip + "|" + value);
                            ipsFound.add(ip);
                            log.info("SearchUDP : Receiver : run() : receive packet=" + value + ", address=" + ip + ", port=" + packet.getPort());
                        } catch (Exception e1) {
                            log.debug("SearchUDP error: " + e1.getMessage());
                        }
                    }
                });

                // Each send sleeps 5 ms, so 100 targets take about 2 * 100 * 5 = 1000 ms to send.
                for(int i=0;i<2;i++) {  // 发送两次
                    for (String ip : toIps) {
                        if (CollectionUtil.isEmpty(excludeIps) || !excludeIps.contains(ip)) {
                            sendIp(socket, ip, buf);
                        }
                    }
                }

                // Blocks until the receive window ends, so the socket is closed only after the
                // receiver stops using it.
                future.get();
                close(socket);
            }
            log.info("SearchUDP : Receiver : run() : UDP receiver over!");
        } catch (Exception e) {
            log.error("UdpSearchTask:" + e.getMessage());
            searchData.addDiagnosticInfo("UDP Search error: " + e.toString());
        }
        return result;
    }

    /**
     * Returns null after recording a diagnostic on failure, and get then skips sending and returns
     * an empty list.
     */
    private DatagramSocket connect() throws Exception {
        try {
            DatagramSocket socket = new DatagramSocket();
            // The 1000 ms timeout keeps receive from blocking forever, letting the receiver loop
            // check its deadline.
            socket.setSoTimeout(1000);
            return socket;
        } catch (Exception e) {
            searchData.addDiagnosticInfo("Create DatagramSocket error:" + e.toString());
            return null;
        }
    }

    /**
     * Errors from closing are only logged at debug level.
     */
    public void close(DatagramSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                log.debug("close socket error : " + e.toString());
            }
        }
    }


    private void sendIp(DatagramSocket socket, String ip, byte[] buf) {
        try {
            // The address passes through IpUtils.appendScopeId before resolution.
            InetAddress addr = InetAddress.getByName(IpUtils.appendScopeId(ip));
            // create the DatagramPacket for sending packets
            DatagramPacket p = new DatagramPacket(buf, buf.length, addr, searchConfig.getUdpPort());
            socket.send(p);
            ThreadUtil.safeSleep(5); //睡眠5ms
            log.info("socket.send OK: " + ip );
        } catch (Exception e) {
            log.error("SearchUDP : sendIp() : exception=" + e.toString() + ", localAddress:" + socket.getLocalAddress() + ":" + socket.getLocalPort() + " remoteAddress:" + ip);
            searchData.addDiagnosticInfo("Send UDP to " + ip + " error:" + e.toString() + ", localAddress:" + socket.getLocalAddress() + ":" + socket.getLocalPort());
        }
    }


}
