/*
 * Runs one polling cycle against a Modbus RTU device, using the protocol chosen by the device's
 * protocol id. When disconnected it reopens the channel, tries the connect command up to three
 * times, then restores communication and forces the configuration to be read again. Queued setting
 * writes go out first and also force a configuration re-read. Config commands are repeated each
 * cycle until one pass succeeds for all of them, while data commands run every cycle; the
 * successes of both decide whether the cycle counts as lost.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.spec.modbus.ModbusProtocol;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.handler.ModbusCommandHandler;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModbusRtuPollingHandler extends BasePollingHandler {

    private static final Logger log = LoggerFactory.getLogger(ModbusRtuPollingHandler.class);
    private ModbusProtocol protocol;
    private ModbusCommandHandler commandHandler = ModbusCommandHandler.getInstance();
    /**
     * True only after a pass in which every config command succeeded; cleared on reconnect and
     * after any setting write so changed values are read back.
     */
    private boolean readParamOK = false;
    /**
     * Writes waiting to be sent, in insertion order; duplicates are kept and each is sent.
     */
    private List<ModbusCommand> settingCommandQueue = new ArrayList<>();


    public ModbusRtuPollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);
        protocol = ModbusProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
    }

    @Override
    public void sendOneCycleCommands() throws Exception {
        sendOneCycleComamndEnd = false;
        // 如果没有连接，尝试重连设备
        if (!deviceData.isConnected()) {
            if (!channel.reOpen()) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            // 发送连接命令给设备，以检查是否连接通信，
            boolean isConnected = false;
            // Example: the first attempt fails and the second succeeds, so the loop breaks with
            // isConnected true; three failures count as one lost poll.
            for (int i = 0; i < 3; i++) {
                if (sendCommand(protocol.getConnectCommand())) {
                    isConnected = true;
                    break;
                }
            }
            if (!isConnected) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            EventHandler.communicationRestore(deviceData);
            readParamOK = false;
        }
        // 检查是否有设置的命令，有的话可以优先下发
        if (ObjectUtil.isNotEmpty(settingCommandQueue)) {
            Iterator<ModbusCommand> setCommandIterator = settingCommandQueue.iterator();
            while (setCommandIterator.hasNext()) {
                ModbusCommand command = setCommandIterator.next();
                sendSetCommand(command);
                setCommandIterator.remove();
            }
            readParamOK = false;
        }
        // flag used for online/offline
        int succeedCount = 0;
        if (!readParamOK) {
            boolean readConfigCommandFailed = false;
            for (ModbusCommandID commandID : protocol.cloneConfigCommands()) {
                // A failed config read does not stop the loop; the remaining commands are still
                // sent and their successes still count.
                if (!sendCommand(commandID)) {
                    readConfigCommandFailed = true;
                } else {
                    succeedCount++;
                }
                if (client.isShuttingDown()) {
                    return;
                }
            }
            if (!readConfigCommandFailed) {
                readParamOK = true;
            }
        }
        for (ModbusCommandID commandID : protocol.getDataCommands()) {
            if (sendCommand(commandID)) {
                succeedCount++;
            }
            if (client.isShuttingDown()) {
                return;
            }
        }

        // 下发所有命令后没有任何命令成功，设备应该已经中断
        if (succeedCount < 1) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        } else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }
        sendOneCycleComamndEnd = true;
    }

    /**
     * Returns true only when a reply arrives and the parser accepts it, with parsed values written
     * into deviceData; a missing reply or any exception yields false without touching the lost
     * counter.
     */
    private boolean sendCommand(ModbusCommandID modbusCommandId) {
        try {
            ModbusCommandProfile modbusCommandProfile = ModbusProfileProvider.getProfile(modbusCommandId);

            byte[] replyData = commandHandler.sendRtuReadCommand(deviceData.getAssetDeviceDao().getSlaveId(), channel, modbusCommandProfile);
            if (Objects.isNull(replyData)) {
                // 无响应不直接触发lost
                return false;
            }
            return ModbusResponseParser.parseResponse(modbusCommandProfile, replyData, deviceData);
        } catch (Exception e) {
            log.debug("sendCommand error " + e.toString());
            return false;
        }
    }

    public void addSettingCommand(ModbusCommand cmd) {
        settingCommandQueue.add(cmd);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    /**
     * Builds the write frame for the device's slave id, skips it when no frame is produced, then
     * sends it and reads up to 8 reply bytes with a 1000 timeout. Exceptions are logged and
     * swallowed, so the caller still removes the command from the queue.
     */
    private void sendSetCommand(ModbusCommand command) {
        try {
            byte[] data = ModbusRtuSendUtils.getCommand(deviceData.getAssetDeviceDao().getSlaveId(), command);

            if (Objects.isNull(data))
                return;

            channel.performWrite(data, data.length, true);
            // 从站响应与主站请求相同的数据帧
            byte[] replyData = new byte[8];
            channel.performRead(replyData, 1000);

            ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
            controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
            controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
            controlCmdLogDao.setCommandName(command.getName());
            controlCmdLogDao.setParameter(String.valueOf(command.getValue()));
            // The raw reply bytes are decoded as UTF-8 only for the log record.
            controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));

            log.info("send command: " + JsonUtils.objectToJsonString(controlCmdLogDao));

        } catch (Exception e) {
            log.error("sendSetCommand error " + e.toString());
        }
    }
}
