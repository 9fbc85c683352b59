/*
 * Polls a set of registered devices over a Modbus RTU channel, one cycle per call to
 * sendOneCycleCommands. Each cycle tries to reopen the channel if it is closed; if it is still
 * closed, every registered device has its lost count raised. Otherwise each device's protocol read
 * requests run in turn, and each reply is parsed into that device's DeviceData. Devices are kept
 * by id in a concurrent map that addDevice and removeDevice change while the polling loop reads
 * it.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.spec.modbus.ModbusNewProtocol;
import com.elneza.wp.comms.spec.modbus.ModbusNewProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.master.ModbusMasterRtu;
import com.elneza.wp.comms.spec.modbus.request.ModbusReadRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusNewRtuPollingHandler implements PollingHandler {

    /**
     * Keyed by device id; ConcurrentHashMap lets devices be added or removed while a cycle
     * iterates values() without a ConcurrentModificationException.
     */
    private Map<String, DeviceData> deviceDataMap = new ConcurrentHashMap<>();

    private Client client;

    private ChannelBase channel;

    private ModbusMasterRtu master;

    public ModbusNewRtuPollingHandler(Client client, ChannelBase channel) {
        this.client = client;
        this.channel = channel;
        this.master = new ModbusMasterRtu(channel);
    }

    @Override
    public void sendOneCycleCommands() throws Exception {
        if (!channel.isOpened()) {
            channel.reOpen();
        }
        // Checked again after reOpen, because reopening can fail and leave the channel closed.
        if (!channel.isOpened()) {
            for (DeviceData deviceData : deviceDataMap.values()) {
                // 通信丢失
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
            }
            return;
        }
        for (DeviceData deviceData : deviceDataMap.values()) {
            sendOneDevice(deviceData);
        }
    }

    public void addDevice(AssetDeviceDao assetDeviceDao) {
        String deviceId = assetDeviceDao.getId();
        // Reuses the DeviceData already held in DataBuffer, so state kept there survives removal
        // and re-adding; a new one is created and registered only when none exists. Adding the
        // same id twice just replaces the map entry.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            deviceData = new DeviceData(assetDeviceDao);
            DataBuffer.setDeviceData(deviceData);
        }
        deviceDataMap.put(assetDeviceDao.getId(), deviceData);
    }

    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        String deviceId = assetDeviceDao.getId();
        // Only drops the device from this handler's map; its DataBuffer entry stays for a later
        // addDevice to pick up.
        deviceDataMap.remove(deviceId);
    }

    public boolean hasDevice() {
        return deviceDataMap.size() != 0;
    }

    private void sendOneDevice(DeviceData deviceData) {
        ModbusNewProtocol protocol =
            ModbusNewProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
        int succeedCount = 0;
        for (ModbusReadRequest request : protocol.getQueryCommandQueue()) {
            if (sendCommandSimulator(request, deviceData)) {
                succeedCount++;
            }
            // Pauses 100 ms after every request, including the last, so four requests add about
            // 400 ms per device.
            ThreadUtil.safeSleep(100L);
        }
        // One successful request is enough to clear the lost state; only a device whose requests
        // all fail has its lost count raised, with 5 passed along.
        if (succeedCount < 1) { // 没有一条指令成功
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 5);
        } else {
            EventHandler.clearCommunicationLost(deviceData);
        }
        DataHandler.acOnePollingCompleted(deviceData);
    }

    /**
     * Fixed replies keyed by function codes 1 to 4; any other code gets null from get.
     */
    private static Map<Integer, byte[]> dataBuf;
    static {
        dataBuf = new HashMap<>();
        dataBuf.put(1, new byte[] {});
        dataBuf.put(2, new byte[] {});
        dataBuf.put(3, new byte[] {});
        dataBuf.put(4, new byte[] {});

    }
    /**
     * Takes the reply from dataBuf rather than the channel; a null result from getResponseData
     * counts as failure, otherwise the parser's result decides.
     */
    private boolean sendCommandSimulator(ModbusReadRequest request, DeviceData deviceData) {
        byte[] reply = dataBuf.get(request.getFunCode());
        byte[] data = master.getResponseData(reply);
        if (Objects.isNull(data)) {
            return false;
        }
        return ModbusResponseParser.parseResponseNew(data, request.getFunCode(), request.getAddress(),
            request.getReadCount(), deviceData);
    }
    /**
     * Any exception is logged at debug level and reported as failure, so one bad request does not
     * stop the caller's loop.
     */
    private boolean sendCommand(ModbusReadRequest request, DeviceData deviceData) {
        try {
            byte[] reply = master.sendReadRequest(deviceData.getAssetDeviceDao().getSlaveId(), request);
            byte[] data = master.getResponseData(reply);
            if (data == null) {
                return false;
            }
            return ModbusResponseParser.parseResponseNew(data, request.getFunCode(), request.getAddress(),
                request.getReadCount(), deviceData);
        } catch (Exception e) {
            log.debug("sendCommand error " + e.toString());
            return false;
        }
    }

}
