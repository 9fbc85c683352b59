/*
 * Polls one device over a Q-protocol link once per cycle. A cycle reconnects when needed, sends
 * any queued setting commands, then runs the config and data query lists, and finally resets the
 * lost counter or raises it. Commands are looked up as profiles by id and sent through a handler
 * picked by channel type. Replies are parsed into the shared device data. A query that fails six
 * times in a row is dropped from its list until a reconnection rebuilds the lists or a setting
 * command re-adds it.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.channel.UsbChannel;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.spec.qprotocol.Protocol;
import com.elneza.wp.comms.spec.qprotocol.QProtocolProvider;
import com.elneza.wp.comms.spec.qprotocol.command.handler.CommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.handler.QProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.handler.UsbQProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.util.LithiumBatteryUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import monitor1.LogInfo;
import monitor1.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QProtocolPollingHandler extends BasePollingHandler {
    private static final Logger log = LoggerFactory.getLogger(QProtocolPollingHandler.class);
    /**
     * Resolved from the device's protocol id, and fetched again whenever a connection is restored
     * from the disconnected state.
     */
    private Protocol            protocol;
    private CommandHandler      commandHandler;

    /**
     * Keyed by command id, so queueing the same id twice keeps only the latest parameter, at its
     * first insertion position.
     */
    private Map<CommandID, String> settingCommandQueue = new LinkedHashMap<>();
    /**
     * This list and the data list start empty and are filled from protocol clones only when a
     * cycle restores a lost connection, so before that a cycle sends only setting commands.
     */
    private List<CommandID>        configCommandQueue  = new ArrayList<>();
    private List<CommandID>        dataCommandQueue    = new ArrayList<>();

    /**
     * Failure count per command since its last success; Jackson leaves it out of serialization.
     */
    @JsonIgnore
    private Map<CommandID, Integer> mapCommandErrorCount = new HashMap<>();

    private final static int MAX_CMD_ERROR_CNT = 6;

    public QProtocolPollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);
        // USB channels get their own handler; every other channel type uses the generic Q-protocol
        // handler.
        if(channel instanceof UsbChannel){
            commandHandler = new UsbQProtocolCommandHandler(channel);
        }else {
            commandHandler = new QProtocolCommandHandler(channel);
        }
        protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
        log.debug("Create QProtocolPollingHandler:" + channel.getConfig().getDistinguisher());
    }

    public void addSettingCommand(CommandID commandID, String param) {
        settingCommandQueue.put(commandID, param);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    @Override
    public void sendOneCycleCommands() {
        int succeedCount = 0;//只要有一个指令成功，就算这轮询正常结束，succeedCount代表成功次数

        // Set back to true only at the normal end of a cycle, so every early return below leaves
        // it false.
        sendOneCycleComamndEnd = false;

        //如果未连接或Lost counter > 0，则重新打开通道并尝试发送连接指令
        //如果还是没有连接上，则直接返回
        //如果从未连接状态恢复连接，则需要重设协议，重设配置指令和数据指令
        if(!deviceData.isConnected() || deviceData.getLostCounter() > 0){
            // If the channel cannot be reopened, the lost counter is raised and nothing else is
            // sent this cycle.
            if (!channel.reOpen()){
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            boolean isConnected = false;
            // Up to three connect attempts. A null iterator keeps error counts untouched, and each
            // failed attempt still pauses 200 ms.
            for (int i = 0; i < 3; i+=1){
               if (sendQueryCommand(protocol.getConnectCommand(), null)){
                   isConnected = true;
                   break;
               }
            }
            if (!isConnected){
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            // Only a device marked disconnected gets fresh lists and cleared error counts; a
            // connected device with a positive lost counter keeps both.
            if (!deviceData.isConnected()){
                mapCommandErrorCount.clear();
                EventHandler.communicationRestore(deviceData);
                protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
                configCommandQueue = protocol.cloneConfigCommands();
                dataCommandQueue = protocol.cloneDataCommands();
            }

        }

        /**
         * 优先发送所有设置指令
         */
        if (settingCommandQueue.size() > 0) {
            // Each setting is sent once and then removed whatever the reply, and settings never
            // add to the success count.
            Iterator<Map.Entry<CommandID, String>> setCommandIterator = settingCommandQueue.entrySet().iterator();
            while (setCommandIterator.hasNext()) {
                Map.Entry<CommandID, String> entry = setCommandIterator.next();
                sendSetCommand(entry.getKey(), entry.getValue());
                setCommandIterator.remove();
            }
        }

        /**
         * 依次发送配置指令
         * 指令累计失败6次后从当前配置命令列表中移除
         */
        if (configCommandQueue.size() > 0) {
            Iterator<CommandID> it = configCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandID = it.next();
                // The iterator is passed in so a command that reaches the failure limit is removed
                // from this list in place.
                if (sendQueryCommand(commandID, it)) {
                    succeedCount++;
                }

                // On shutdown the cycle stops without touching the lost counter or the end flag.
                if (client.isShuttingDown()) {
                    return;
                }
            }
        }

        /**
         * 依次发送数据指令
         */
        if (dataCommandQueue.size() > 0) {
            Iterator<CommandID> it = dataCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandId = it.next();
                switch (commandId) {
                case QU:
                case WA_3A3:
                    // Sends one query per present module, using a two-digit, one-based address:
                    // index 0 gives "01" and index 11 gives "12". Because the iterator is null,
                    // these failures are neither counted nor removed.
                    Boolean[] moduleExist = deviceData.getModuleExist();
                    for (int i = 0; i < moduleExist.length; i++) {
                        if (BooleanUtil.isTrue(moduleExist[i])) {
                            String address = String.format("%02d", i + 1);
                            if (sendQueryCommand(commandId, address, null)) {
                                succeedCount++;
                            }
                        }
                    }
                    break;
                case BQSS_GET:
                    if (sendQueryCommand(commandId, it)) {
                        succeedCount++;
                        try {
                            // The battery count is read as a String from realtime data. A missing
                            // or non-numeric value throws, and the catch below skips all module
                            // queries.
                            int batteryCount = Integer.parseInt((String) deviceData.getRealtime().get(DataTag.batteryCount.name()));
                            commandId = CommandID.BQMS_GET;
                            for (int i = 0; i < batteryCount; i++) {
                                String address = String.format("%02d", i + 1);
                                if (sendQueryCommand(commandId, address, null)) {
                                    succeedCount++;
                                } else {
                                    // 此步骤为找出不可用的电池组,剔除模块。
                                    LithiumBatteryUtils.removeLithiumBatModule(i + 1, deviceData);
                                }
                            }
                        } catch (Exception e) {
                            log.warn("Battery module query skipped: " + e.getMessage(), e);
                        }

                    }
                    break;
                default:
                    // 存在NoModuleExist告警时跳过Q6和WA指令
                    if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.NoModuleExist)
                            && (commandId.equals(CommandID.Q6) || commandId.equals(CommandID.WA))) {
                        break;
                    }

                    if (sendQueryCommand(commandId, it)) {
                        succeedCount++;
                    }
                    break;
                }

                if (client.isShuttingDown()) {
                    return;
                }
            }
        }

        // Example: if every query in the cycle failed, succeedCount stays 0 and the lost counter
        // rises. If only one of ten queries replied, the counter is reset to 0 and the poll is
        // reported complete.
        if(succeedCount < 1){
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        }else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }

        sendOneCycleComamndEnd = true;
    }

    /**
     * Uses an empty parameter for commands that take no address or value.
     */
    private Boolean sendQueryCommand(CommandID commandId, Iterator it) {
        return sendQueryCommand(commandId, "", it);
    }

    /**
     * Sends by id with no parameter, logs both directions and returns the raw reply text. It does
     * not parse the reply into device data or touch error counts.
     */
    public String sendQueryCommand(CommandID commandId) {
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
        byte[] replyData = commandHandler.sendCommand(commandProfile, "");
        LogInfo.log(Tools.getCurrentTime() + " Send data: " + commandProfile.getName());
        String replyDataStr = StrUtils.byteToStr(replyData);
        LogInfo.log(Tools.getCurrentTime() + " Receive data: " + replyDataStr.trim());

        return replyDataStr;
    }

    /**
     * Sends a ready-made command string and returns the reply as text, without logging or parsing.
     */
    public String sendQueryCommand(String  command) {

        byte[] replyData = commandHandler.sendCommand(command);

        String replyDataStr = StrUtils.byteToStr(replyData);
        return replyDataStr;
    }

    /**
     * Sends, then lets the handler parse the reply into deviceData; the parse result is the
     * success flag.
     */
    private Boolean sendQueryCommand(CommandID commandId, String param, Iterator it) {
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);

        byte[] replyData = commandHandler.sendCommand(commandProfile, param);
        log.debug(commandId.name() + ":" + StrUtils.byteToStr(replyData));

        boolean result = commandHandler.parseCommand(commandProfile, replyData, deviceData);
        if (it != null) {
            // Success clears the count. On failure, counts 1 to 5 only accumulate; the sixth
            // consecutive failure reaches the limit and removes the command through the caller's
            // iterator.
            if (result) {
                mapCommandErrorCount.remove(commandId);
            } else {
                int errorCount = increaseCommandLostCount(commandId);
                if (errorCount >= MAX_CMD_ERROR_CNT) {
                    it.remove();
                }
            }
        }

        // A failed exchange pauses 200 ms before the next command goes out on the channel.
        if (!result) {
            ThreadUtil.safeSleep(200);
        }

        return result;
    }

    /**
     * Stores 1 when no count exists yet; otherwise stores and returns the old count plus one.
     */
    private int increaseCommandLostCount(CommandID commandId) {
        Integer count = mapCommandErrorCount.get(commandId);
        if (ObjectUtil.isEmpty(count)) {
            mapCommandErrorCount.put(commandId, 1);
            return 1;
        }

        mapCommandErrorCount.put(commandId, count + 1);
        return count + 1;
    }

    /**
     * Sends a setting with its parameter. The reply is logged but not parsed into device data.
     */
    private void sendSetCommand(CommandID commandId, String param) {
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);

        byte[] replyData = commandHandler.sendCommand(commandProfile, param);

        // The matching query is appended to the config list if it is not already there. Settings
        // are sent before the config pass in the same cycle, so the new value is read back in that
        // cycle.
        CommandID queryCommandId = commandProfile.getQueryCommandId();
        if (queryCommandId != null && !configCommandQueue.contains(queryCommandId)) {
            configCommandQueue.add(queryCommandId);
        }
        // The log record takes the device id, connect type, command name, parameter and the reply
        // decoded as UTF-8. It is printed to standard output and to LogInfo.
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
        controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
        controlCmdLogDao.setCommandName(commandProfile.getName());
        controlCmdLogDao.setParameter(param);
        controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));
        System.out.println("Send data: " + controlCmdLogDao.getCommandName() + controlCmdLogDao.getParameter());
        System.out.println("Receive data: " +controlCmdLogDao.getResponse());
        LogInfo.log("Send data: " + controlCmdLogDao.getCommandName() + controlCmdLogDao.getParameter());
        LogInfo.log("Receive data: " +controlCmdLogDao.getResponse().trim());
    }
}
