/*
 * Polls one device that speaks the Q protocol over a serial channel, or a USB channel, one cycle
 * per call. Each cycle reconnects the device if needed, sends any queued one-shot setting
 * commands, then walks the config and data query lists. It then updates the device's lost counter
 * or reports a completed poll. The protocol, the two query lists and the two per-command failure
 * maps persist between cycles. A command that gets NAK three times, or fails ten times, is dropped
 * from its list until the next reconnect rebuilds the lists.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.BooleanUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.JsonUtils;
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
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用于处理串口 Q协议 的处理器
 */
public class QProtocolSerialPollingHandler extends BasePollingHandler {

    private static final Logger log = LoggerFactory.getLogger(QProtocolSerialPollingHandler.class);

    /**
     * Looked up from the device's protocol id; it supplies the connect command and the config and
     * data command lists. It is re-read on each reconnect.
     */
    private Protocol protocol;

    /**
     * Fixed in the constructor by channel type; it sends each command and parses the reply into
     * deviceData.
     */
    private final CommandHandler commandHandler;

    /**
     * key: command ID
     * value: command parameter
     */
    private final Map<CommandID, String> settingCommandQueue = new LinkedHashMap<>();


    /**
     * These lists are filled only in the reconnect branch of sendOneCycleCommands, so they stay
     * empty until a disconnected device connects. Commands removed through the iterator stay out
     * until the next reconnect clones fresh lists.
     */
    private List<CommandID> configCommandQueue = new ArrayList<>();
    private List<CommandID> dataCommandQueue = new ArrayList<>();
    /**
     * Per-command count of failed queries of any kind, NAK included; an entry is cleared when that
     * command succeeds and the map is cleared on reconnect.
     */
    @JsonIgnore
    // 记录发送Q命令的错误次数
    private final Map<CommandID, Integer> mapCommandErrorCount = new HashMap<>();
    /**
     * Per-command count of NAK replies only; it is reset the same way as the error count.
     */
    @JsonIgnore
    // NAK回复命令错误次数
    private final Map<CommandID, Integer> mapCommandNakCount = new HashMap<>();
    // CommandError MAX 10 times
    private static final int MAX_CMD_ERROR_CNT = 10;
    // MAX_CMD_NAK_CNT 3 times
    private static final int MAX_CMD_NAK_CNT = 3;

    public QProtocolSerialPollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);

        if (channel instanceof UsbChannel) {
            log.warn("UsbQProtocolCommandHandler is used in QProtocolSerialPollingHandler?");
            commandHandler = new UsbQProtocolCommandHandler(channel);
        } else {
            commandHandler = new QProtocolCommandHandler(channel);
        }

        this.protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
        log.debug("Create QProtocolSerialPollingHandler:{}", channel.getConfig().getDistinguisher());
    }

    /**
     * Re-adding a command ID replaces its parameter but keeps its place in the LinkedHashMap. The
     * command is sent at the start of the next cycle.
     */
    public void addSettingCommand(CommandID commandID, String param) {
        settingCommandQueue.put(commandID, param);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    /**
     * 发送所有要处理的命令
     */
    @Override
    public void sendOneCycleCommands() {
        // Counts every successful query in this cycle, including each per-module and per-battery
        // query; zero successes counts as a lost cycle.
        int succeedCount = 0;
        // false until the cycle has run to its end: the Service Tool waits for that before it asks the UPS
        sendOneCycleComamndEnd = false;
        // 断开情况下发送Connect命令
        if (!deviceData.isConnected() || deviceData.getLostCounter() > 0) {
            // 重新打开channel
            if (!channel.reOpen()) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }

            // 最多尝试3次，一旦收到正常回复立即退出
            boolean isConnected = false;
            for (int i = 0; i < 3; i++) {
                if (sendQueryCommand(protocol.getConnectCommand(), null)) {
                    isConnected = true;
                    break;
                }
            }
            if (!isConnected) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }

            // 目前是可以视为断连下，连接成功
            if (!deviceData.isConnected()) {
                // Fresh counts give commands that were close to a limit a full allowance again.
                // Rebuilding the lists below brings back commands that were dropped earlier.
                mapCommandErrorCount.clear();
                mapCommandNakCount.clear();

                // 连接恢复
                EventHandler.communicationRestore(deviceData);

                // Re-read so the protocol matches the device's current protocol id before the
                // lists are cloned from it.
                protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());

                configCommandQueue = protocol.cloneConfigCommands();
                dataCommandQueue = protocol.cloneDataCommands();
            }
        }

        // hash map 空为false
        if (MapUtil.isNotEmpty(settingCommandQueue)) {
            // Each setting command is sent exactly once whatever its reply, then removed through
            // the iterator. sendSetCommand only touches configCommandQueue, so this map is not
            // changed during the loop.
            Iterator<Map.Entry<CommandID, String>> setCommandIterator = settingCommandQueue.entrySet().iterator();
            while (setCommandIterator.hasNext()) {
                Map.Entry<CommandID, String> entry = setCommandIterator.next();
                sendSetCommand(entry.getKey(), entry.getValue());
                setCommandIterator.remove();
            }
        }

        // 发送需要读取的命令
        if (CollectionUtil.isNotEmpty(configCommandQueue)) {
            Iterator<CommandID> it = configCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandID = it.next();
                // Passing the iterator lets a failing command be removed from the config list once
                // it hits a limit.
                if (sendQueryCommand(commandID, it)) {
                    succeedCount++;
                }

                // Returning here skips the lost-counter update and leaves sendOneCycleComamndEnd
                // false.
                if (client.isShuttingDown())
                    return;
            }
        }

        // 第一步：发送需要读取的命令
        // 第二步：处理需要读取的命令返回后的各种状态/遥测数据
        if (CollectionUtil.isNotEmpty(dataCommandQueue)) {
            Iterator<CommandID> it = dataCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandId = it.next();
                switch (commandId) {
                    // Sent once per present module with a two-digit address: index 0 gives "01",
                    // index 11 gives "12". The iterator is null, so these never touch the failure
                    // counts and are never removed.
                    case QU:
                    case WA_3A3:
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
                    // BQ判断是否有锂电模块
                    case BQSS_GET:
                        // On success, the reply is expected to have stored batteryCount in the
                        // realtime data, and BQMS_GET is then sent once per battery. A battery
                        // whose query fails has its lithium module removed. If the count is
                        // missing or not numeric, parseInt throws and the per-battery queries are
                        // silently skipped.
                        if (sendQueryCommand(commandId, it)) {
                            succeedCount++;
                            try {
                                int batteryCount = Integer
                                        .parseInt(deviceData.getRealtime().get(DataTag.batteryCount.name()));
                                // Reassigning the local variable only changes what is sent below;
                                // the data list still holds BQSS_GET.
                                commandId = CommandID.BQMS_GET;
                                for (int i = 0; i < batteryCount; i++) {
                                    String address = String.format("%02d", i + 1);
                                    if (sendQueryCommand(commandId, address, null)) {
                                        succeedCount++;
                                    } else {
                                        LithiumBatteryUtils.removeLithiumBatModule(i + 1, deviceData);
                                    }
                                }
                            } catch (Exception ignored) {
                            }

                        }
                        break;
                    default:
                        // While the NoModuleExist alarm is active, Q6 and WA are skipped; they
                        // count as neither success nor failure.
                        if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.NoModuleExist) && (commandId.equals(CommandID.Q6) || commandId.equals(CommandID.WA))) {
                            // 无模块时不发送Q6/WA
                        } else {
                            if (sendQueryCommand(commandId, it)) {
                                succeedCount++;
                            }
                        }
                        break;
                }

                if (client.isShuttingDown())
                    return;
            }
        }

        // 计数器记录
        if (succeedCount < 1) {
            // A cycle with no successful query adds to the lost count. Any success resets the
            // counter and reports the poll as completed.
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        } else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }
        // Set only on a full run; every early return leaves it false.
        sendOneCycleComamndEnd = true;
    }

    private Boolean sendQueryCommand(CommandID commandId, Iterator<CommandID> it) {
        return sendQueryCommand(commandId, "", it);
    }

    /**
     * Returns true only when a profile exists, the reply is non-empty and not NAK, and parsing
     * succeeds. An unknown profile returns false at once, without counting a failure or sleeping.
     * The failure counts are updated only when an iterator is given.
     */
    private Boolean sendQueryCommand(CommandID commandId, String param, Iterator<CommandID> it) {
        String deviceAlias = deviceData.getAssetDeviceDao().getAlias();

        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
        if (Objects.isNull(commandProfile)) {
            log.info("BrasanexProfileProvider.getProfile({}) is null", commandId.name());
            return false;
        }

        // 1-----> 发送命令
        byte[] replyData = commandHandler.sendCommand(commandProfile, param);
        String strData = StrUtils.byteToStr(replyData);
        boolean result = true;

        if (StrUtils.isEmpty(strData)) {
            log.debug("Device({}) receive empty replyData from command({})", deviceAlias, commandId.name());
            result = false;
        }

        // 2-----> 判断返回值是否为命令不支持
        boolean isNak = false;
        // A reply starting with NAK means the device does not support this command.
        if (result && strData.startsWith("NAK")) {
            log.debug("Serial Device({}) receive replyData startsWith NAK, not support command({})", deviceAlias,
                    commandId.name());
            result = false;
            isNak = true;
        }
        if (result) {
            // 3-----> 命令处理
            result = commandHandler.parseCommand(commandProfile, replyData, deviceData);
        }
        // 处理从队列中发送的命令，失败次数达到上限后从队列移除
        if (it != null) {
            // One success clears both counts, so the limits apply to failures since the last
            // success.
            if (result) {
                mapCommandErrorCount.remove(commandId);
                mapCommandNakCount.remove(commandId);
            } else {
                // 判断为NAK
                if (isNak) {
                    int nakCount = increaseNakCount(commandId);
                    if (nakCount >= MAX_CMD_NAK_CNT) {
                        log.debug("device={}, nakCount={}>MAX_CMD_NAK_CNT={}", deviceAlias, nakCount, MAX_CMD_NAK_CNT);
                        it.remove();
                    }
                }
                int errorCount = increaseCommandLostCount(commandId);
                // The guard prevents a second it.remove() after the NAK branch already removed the
                // command, which would throw IllegalStateException. Example: 7 empty replies and
                // then a 3rd NAK give nakCount 3 and errorCount 10, so only the NAK branch
                // removes. With 9 empty replies and then a 1st NAK, nakCount is 1, so this branch
                // removes. The get is non-null here because the NAK count was just increased.
                if (errorCount >= MAX_CMD_ERROR_CNT && !(isNak && mapCommandNakCount.get(commandId) >= MAX_CMD_NAK_CNT)) {
                    log.debug("device={},errorCount={}>MAX_CMD_ERROR_CNT={}", deviceAlias, errorCount, MAX_CMD_ERROR_CNT);
                    it.remove();
                }
            }
        }

        // 有发送命令失败则sleep
        if (!result) {
            // Any failure pauses for 200 ms before the next command, including per-module queries
            // sent without an iterator.
            ThreadUtil.safeSleep(200);
        }

        return result;
    }

    /**
     * Returns the new count, starting at 1 for a command with no entry.
     */
    private int increaseCommandLostCount(CommandID commandId) {
        Integer count = mapCommandErrorCount.get(commandId);
        if (Objects.isNull(count)) {
            mapCommandErrorCount.put(commandId, 1);
            return 1;
        } else {
            mapCommandErrorCount.put(commandId, count + 1);
            return count + 1;
        }
    }

    /**
     * Same scheme as the error count, but only for NAK replies.
     */
    private int increaseNakCount(CommandID commandId) {
        Integer count = mapCommandNakCount.get(commandId);
        if (Objects.isNull(count)) {
            mapCommandNakCount.put(commandId, 1);
            return 1;
        } else {
            mapCommandNakCount.put(commandId, count + 1);
            return count + 1;
        }
    }

    /**
     * Sends a setting command once, ignores whether the reply shows success, and logs the
     * exchange. It also queues the matching query command.
     */
    private void sendSetCommand(CommandID commandId, String param) {
        // 发送设置命令（一次性），并将对应的查询命令加入配置命令队列
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
        byte[] replyData = commandHandler.sendCommand(commandProfile, param);

        String commandName;
        if (Objects.nonNull(commandProfile)) {
            // Adding the query to the config list reads the setting back in this same cycle,
            // because the config loop runs after the setting commands. The contains check keeps
            // the list free of duplicates.
            CommandID queryCommandId = commandProfile.getQueryCommandId();
            if (queryCommandId != null && !configCommandQueue.contains(queryCommandId)) {
                configCommandQueue.add(queryCommandId);
            }
            commandName = commandProfile.getName();
        } else {
            commandName = "CommandProfile IS NULL";
            log.error("CommandProfile NULL ERROR");
        }

        // 日志打印：control command
        AssetDeviceDao assetDevice = deviceData.getAssetDeviceDao();
        // The record is built only to be logged as JSON here; the reply bytes are decoded as
        // UTF-8.
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        controlCmdLogDao.setDeviceId(assetDevice.getId());
        controlCmdLogDao.setConnectType(assetDevice.getConnectType());
        controlCmdLogDao.setCommandName(commandName);
        controlCmdLogDao.setParameter(param);
        controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));
        log.info("device={} send command: {}", assetDevice.getAlias(), JsonUtils.objectToJsonString(controlCmdLogDao));
    }
}
