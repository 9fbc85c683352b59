/*
 * Discovers Modbus TCP devices in two stages: a UDP search that yields raw reply strings, then a
 * TCP probe of each device parsed from those replies. get() runs the UDP search on the shared
 * executor with a 60-second limit. It turns each "ip|payload" reply into a device record and
 * starts one CheckModbusTcpConnectionTask per record. Each probe's result is merged into the
 * single outer SearchData by handleSearchResult. Failures at every stage are recorded as
 * diagnostic text in that object rather than thrown, and get() waits for all probes and merges
 * before returning it.
 */
package com.elneza.wp.comms.search.task;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.search.config.UdpSearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.modbus.util.ModbusTcpSendUtils;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
public class ModbusTcpSearchTask implements Supplier<SearchData> {

    /**
     * Holds the combined result of the whole search. It is created once in the constructor, so a
     * second call to get() appends to the same lists.
     */
    private SearchData searchData;

    private UdpSearchConfig udpSearchConfig;

    public ModbusTcpSearchTask(UdpSearchConfig udpSearchConfig) {
        this.udpSearchConfig = udpSearchConfig;
        this.searchData = new SearchData();
    }

    @Override
    public SearchData get() {
        try {

            //UDP搜索Modbus设备
            UdpSearchTask udpSearchTask = new UdpSearchTask(udpSearchConfig, searchData);
            // Wrapping the search in a FutureTask lets the wait be bounded and the task be
            // interrupted through cancel(true) on timeout.
            FutureTask<List<String>> future1 = new FutureTask<>(udpSearchTask::get);
            Comms.getInstance().sharedExecutor().execute(future1); //总是使用共享线程池
            List<String> udpResult = null;
            try {
                // On timeout or any other failure udpResult stays null, and the check below
                // returns a result that holds only diagnostics.
                udpResult = future1.get(60, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                log.error("UDP search timeout and cancel");
                searchData.addDiagnosticInfo("UDP search timeout and cancel");
                future1.cancel(true); //取消任务
            } catch (Exception e) {
                log.error("UDP search error:" + e.getMessage());
                searchData.addDiagnosticInfo("UDP search error:" + e.getMessage());
            }

            //校验搜索结果
            if (Objects.isNull(udpResult) || CollectionUtil.isEmpty(udpResult)) {
                return searchData;
            }

            //校验搜索结果是否为合法Modbus设备
            List<CompletableFuture> futures = new ArrayList<>();
            for (String data : udpResult) {
                AssetDeviceDao deviceDao = parseUdpData(data);
                if (deviceDao == null) {
                    continue;
                }
                // The probe and the merge are chained, so handleSearchResult sees a device only
                // after its probe has finished; both steps run on the shared executor.
                CompletableFuture<SearchData> future = CompletableFuture
                        .supplyAsync(new CheckModbusTcpConnectionTask(deviceDao, udpSearchConfig.getPort()),
                                Comms.getInstance().sharedExecutor())
                        .thenApplyAsync((s) -> handleSearchResult(s), Comms.getInstance().sharedExecutor());
                futures.add(future);
            }

            //等待响应
            CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()])).join();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("Modbus TCP search error: " + e.toString());
            searchData.addDiagnosticInfo("Modbus TCP search error:" + e.getMessage());
        }
        return searchData;
    }

    /**
     * Devices and disabled IPs are copied only when the probe reports found, while diagnostics are
     * copied in every case; the probe's own result is returned unchanged.
     */
    private SearchData handleSearchResult(SearchData s) {
        if (s.isFound()) {
            searchData.setFound(true);
            for (AssetDeviceDao assetDeviceDao : s.getDeviceDaoList()) {
                searchData.getDeviceDaoList().add(assetDeviceDao);
            }
            for (String ip : s.getDisabledDeviceList()) {
                searchData.getDisabledDeviceList().add(ip);
            }
        }

        if (ObjectUtil.isNotEmpty(s.getDiagnosticInfoList())) {
            searchData.getDiagnosticInfoList().addAll(s.getDiagnosticInfoList());
        }
        return s;
    }

    private AssetDeviceDao parseUdpData(String data) {
        String[] items = data.split("[|]");
        if (items.length != 2) {
            return null;
        }

        String ip = items[0];
        String model = extractData(items[1], "get_model_name:", ";");
        String sn = extractData(items[1], "get_sn:", ";");
        if (StringUtils.isEmpty(ip) || StringUtils.isEmpty(model) || StringUtils.isEmpty(sn)) {
            return null;
        }

        // Port, slave ID 1 and alias are fixed defaults, and each parsed reply gets a fresh random
        // id.
        AssetDeviceDao deviceDao = new AssetDeviceDao();
        deviceDao.setId(UUID.randomUUID().toString());
        deviceDao.setIp(ip);
        deviceDao.setPort(udpSearchConfig.getPort());
        deviceDao.setModel(model);
        deviceDao.setSerialNumber(sn);
        deviceDao.setConnectType(ConnectionType.modbusTcp.getId());
        deviceDao.setProtocolId(ProtocolID.PROTOCOL_MODBUS_BRASANEX);
        deviceDao.setSlaveId(1);
        deviceDao.setAlias("Modbus-" + ip);

        return deviceDao;
    }

    /**
     * Returns the text between the first occurrence of start and the next end after it, or null if
     * either is absent. For "get_sn:A99;x" with "get_sn:" and ";", startIndex becomes 7, endIndex
     * is 10, and the result is "A99".
     */
    private String extractData(String src, String start, String end) {
        int startIndex = src.indexOf(start);
        if (startIndex == -1) {
            return null;
        }

        startIndex += start.length();
        int endIndex = src.indexOf(end, startIndex);
        if (endIndex == -1) {
            return null;
        }
        return src.substring(startIndex, endIndex);
    }


    /**
     * Probes one device by sending the identifier read command over TCP. It sorts the IP into the
     * reachable list or the disabled list.
     */
    class CheckModbusTcpConnectionTask implements Supplier<SearchData> {

        private String ip;
        private int port;

        private AssetDeviceDao deviceDao;

        public CheckModbusTcpConnectionTask(AssetDeviceDao deviceDao, int port) {
            super();
            this.deviceDao = deviceDao;
            this.port = port;
            this.ip = deviceDao.getIp();
        }

        /**
         * Gets a result.
         *
         * @return a result
         */
        @Override
        public SearchData get() {
            SearchData searchData = new SearchData();
            boolean isConnected = false;
            ModbusCommandProfile modbusCommandProfile = ModbusProfileProvider.
                    getProfile(ModbusCommandID.IDENTIFIERS);
            ModbusCommand command = new ModbusCommand(
                    modbusCommandProfile.getId().name(),
                    modbusCommandProfile.getFunCode(),
                    modbusCommandProfile.getAddress(),
                    modbusCommandProfile.getReplyLength());

            byte[] commandData = ModbusTcpSendUtils.getCommand(command);
            // Without command bytes the empty result is returned with found false, so the merge
            // adds no device and no IP.
            if (Objects.isNull(commandData)) {
                //没有获取到Modbus设备标识和寄存器地址信息认为搜索失败
                return searchData;
            }

            // Tries up to three times, and each attempt opens its own socket.
            for (int i = 0; i < 3; i++) {
                //发送Modbus TCP命令读取设备信息
                if (sendCommand(commandData, searchData)) {
                    isConnected = true;
                    break;
                }
            }

            // found is set even when every attempt failed, so that the IP is still merged into the
            // disabled list by handleSearchResult.
            searchData.setFound(true);
            if (isConnected) {
                searchData.getDeviceDaoList().add(deviceDao);
            } else {
                searchData.getDisabledDeviceList().add(ip);
            }

            return searchData;
        }

        /**
         * Counts the reply as complete once the 6-byte Modbus TCP header plus the byte count in
         * its length field has arrived. Only the low length byte, buf[5], is read. For example,
         * buf[5] = 7 means 13 bytes are needed. A connect or read timeout throws, which records a
         * diagnostic and returns false.
         */
        private boolean sendCommand(byte[] commandData, SearchData searchData) {
            boolean result = false;
            byte[] buf = new byte[256];
            int pos = 0; //收到数据的存放位置
            int tolLen = 0; //总共收到数据的长度

            Socket socket = null;
            try {

                socket = new Socket(); // 创建一个流套接字

                SocketAddress remoteAddr = new InetSocketAddress(ip, port); // 创建一个套接字地址

                socket.connect(remoteAddr, 3000); // 与服务器连接
                socket.setSoTimeout(3000);  // 控制等待服务端返回的超时时间

                socket.getOutputStream().write(commandData, 0, commandData.length); // 向服务端发送命令
                socket.getOutputStream().flush();

                long now = System.currentTimeMillis();
                // A read that returns 0 or -1 only continues the loop, so the 3-second wall clock
                // bounds this loop.
                while ((System.currentTimeMillis() - now) < 3000) //等待3秒
                {
                    int readLen = socket.getInputStream().read(buf, pos, 256 - pos);
                    if (readLen <= 0) {
                        continue; //没有数据继续读取
                    }
                    tolLen += readLen;
                    pos += readLen;
                    if (tolLen >= 6) {
                        int dataLen = buf[5] & 0xFF;
                        if (tolLen >= dataLen + 6) {
                            result = true;
                            log.debug("CheckModbusTcpConnectionTask: " + ip + " mobbus connected ok ");
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                log.error("send Modbus TCP Command: " + ip + " failed for " + e.getMessage());
                searchData.addDiagnosticInfo(ip + ":" + port + " Modbus TCP send command error: " + e.getMessage());
                return false;
            }finally{
                // Closes the socket on every path, including the early return from the catch
                // block.
                IoUtil.close(socket);
            }
            return result;
        }

    }
}
