/*
 * Polls a Q-protocol UPS over a USB or serial channel, one cycle per sendOneCycleCommands call.
 * When the device is disconnected, has a nonzero lost counter or left a command unanswered last
 * cycle, the cycle first reopens the channel and reconnects, rebuilding the command queues after a
 * real disconnect. It then sends data queries, config queries and queued setting commands in that
 * order; an unanswered command ends its phase and skips the later ones. Every query goes through
 * sendCommand, which parses replies into deviceData and keeps per-command error and NAK counts
 * that can drop a command from its queue.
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
import com.elneza.wp.common.core.utils.CollectionUtils;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QProtocolUsbSerialPollingHandler extends BasePollingHandler {

    private static final Logger log = LoggerFactory.getLogger(QProtocolUsbSerialPollingHandler.class);

    /**
     * Looked up from the device's protocol id here and again on each reconnect; it supplies the
     * connect command and the data and config command lists.
     */
    private Protocol protocol;

    /**
     * The USB variant is used only when the channel is a UsbChannel; every send and parse in this
     * class goes through it.
     */
    private final CommandHandler commandHandler;

    private static final int SLEEP_MS = 200;

    /**
     * Counts every reopen attempt for the life of the handler and is never reset; it only feeds
     * the debug log.
     */
    private int reopenCount = 0;

    /**
     * Gates both the recording of unsupported commands and the per-cycle existCommandNoResp flag,
     * so serial channels get neither.
     */
    private boolean isUsbQ = false;

    /**
     * A LinkedHashMap, so setting commands go out in insertion order; adding the same id again
     * replaces its parameter but keeps its first position.
     */
    private final Map<CommandID, String> settingCommandQueue = new LinkedHashMap<>();

    /**
     * Kept across reconnects and subtracted from the queues each time they are rebuilt; only
     * filled for USB channels.
     */
    private final Set<CommandID> notSupportedCommands = new HashSet<>();

    /**
     * Starts empty and is refilled only when the device comes back from a disconnected state;
     * sendCommand may delete entries through the loop's iterator, and sendSetCommand may append
     * read-back queries.
     */
    private List<CommandID> configCommandQueue = new ArrayList<>();

    /**
     * Starts empty, so no data command is polled until the reconnect branch has filled it; entries
     * can be removed mid-loop through the iterator.
     */
    private List<CommandID> dataCommandQueue = new ArrayList<>();

    /**
     * Failures per command, counted only for queries sent with an iterator; an entry is dropped
     * when that command succeeds, and the whole map is cleared on communication restore.
     */
    @JsonIgnore
    private final Map<CommandID, Integer> mapCommandErrorCount = new HashMap<>();

    /**
     * Replies starting with NAK per command; reset the same way as the error counts.
     */
    @JsonIgnore
    private final Map<CommandID, Integer> mapCommandNakCount = new HashMap<>();

    /**
     * At five failures a command leaves its queue and, on USB, is marked unsupported so it stays
     * out after the next rebuild.
     */
    private static final int MAX_CMD_ERROR_CNT = 5;

    /**
     * Three NAKs remove a command from the current queue only; it is marked unsupported only if
     * its error count, which NAKs also raise, reaches five as well.
     */
    private static final int MAX_CMD_NAK_CNT = 3;

    public QProtocolUsbSerialPollingHandler(final Client client, final ChannelBase channel,
                                            final DeviceData deviceData) {
        super(client, channel, deviceData);
        if (channel instanceof UsbChannel) {
            commandHandler = new UsbQProtocolCommandHandler(channel);
            isUsbQ = true;
        }
        else {
            commandHandler = new QProtocolCommandHandler(channel);
        }
        // Resolved once here so the queues and connect command are available; it is reloaded on
        // each restore in case the device's protocol id changed.
        protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
        log.info("Create QProtocolUsbSerialPollingHandler:{}", channel.getConfig().getDistinguisher());
    }

    public void addCommandToNotSupported(CommandID commandID) {
        // On serial channels this is ignored, so commands dropped there come back when the queues
        // are rebuilt.
        if (isUsbQ) {
            this.notSupportedCommands.add(commandID);
        }
    }

    public void addSettingCommand(CommandID commandID, String param) {
        // Queued until the end of a cycle in which no command went unanswered; sent once, then
        // removed.
        this.settingCommandQueue.put(commandID, param);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    @Override
    public void sendOneCycleCommands() {
        log.debug("QProtocolUsbSerialPollingHandler.sendOneCycleCommands");
        // false until the cycle has run to its end: the Service Tool waits for that before it asks the UPS
        sendOneCycleComamndEnd = false;

        //成功条数
        int succeedCount = 0;

        // 标志是否存在不响应的命令
        boolean existCommandNotResponse = false;

        // 检查设备是否处于断线或者锁死状态
        if (!deviceData.isConnected() || deviceData.getLostCounter() > 0 || deviceData.isExistCommandNoResp()) {
            // 尝试重新打开通道
            boolean reopen = channel.reOpen();
            // Incremented on every reopen attempt, whether or not it succeeds.
            reopenCount++;
            log.debug("第{}次 >>> reopen.", reopenCount);
            // 如果重新打开失败，累加丢失计数并退出
            if (!reopen) {
                // A failed reopen counts as a lost cycle and ends it without polling, leaving
                // sendOneCycleComamndEnd false.
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }

            // Up to three connect attempts; each failure, including the third, is followed by a
            // 200 ms sleep, so three failures cost at least 600 ms plus send time.
            boolean isConnected = false;
            // 尝试连接, 最多尝试3次
            for (int i = 0; i < 3; i++) {
                CommandID connectCommand = protocol.getConnectCommand();
                boolean connectResult = sendConnectCommand(connectCommand);
                log.debug("发送连接命令({})尝试连接，连接结果:{}", connectCommand.name(), connectResult);
                if (connectResult) {
                    isConnected = true;
                    break;
                }
                log.debug("尝试连接命令失败,sleep:{}ms", SLEEP_MS);
                ThreadUtil.safeSleep(SLEEP_MS);
            }

            if (!isConnected) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }

            // Only a real disconnect resets the counts and rebuilds the queues; a reopen triggered
            // by a nonzero lost counter or an unanswered command keeps the queues with their
            // earlier removals.
            if (!deviceData.isConnected()) {
                mapCommandErrorCount.clear();
                mapCommandNakCount.clear();
                EventHandler.communicationRestore(deviceData);

                // 重新初始化协议和命令
                protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
                // 不受支持的命令列表
                String notSupportCmd = notSupportedCommands.stream().map(Enum::name).collect(Collectors.joining(","));
                log.debug("不受支持的命令列表：{}", notSupportCmd);
                // 将配置命令和数据命令添加到队列，去除不支持的命令
                this.configCommandQueue = protocol.cloneConfigCommands();
                String beforeConfigCommandQueueStr = configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
                log.debug("移除掉不受支持的命令之前的配置命令configCommandQueue：{}", beforeConfigCommandQueueStr);
                // 移除不受支持的命令
                configCommandQueue.removeAll(notSupportedCommands);
                String afterConfigCommandQueueStr = configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
                log.debug("移除掉不受支持的命令之后的配置命令configCommandQueue：{}", afterConfigCommandQueueStr);

                this.dataCommandQueue = protocol.cloneDataCommands();
                String beforeDataCommandQueueStr = dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
                log.debug("移除掉不受支持的命令之前的数据命令configCommandQueue：{}", beforeDataCommandQueueStr);
                // 移除当前设备不支持的命令
                dataCommandQueue.removeAll(notSupportedCommands);
                String afterDataCommandQueueStr = dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
                log.debug("移除掉不受支持的命令之后的数据命令configCommandQueue：{}", afterDataCommandQueueStr);
            }
        }

        // 数据命令
        if (CollectionUtils.isNotEmpty(dataCommandQueue)) {

            // 输出数据命令队列
            String dataCommandQueueStr = dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(", "));
            log.debug("当前需要轮询的数据命令dataCommandQueue：{}", dataCommandQueueStr);

            Iterator<CommandID> it = dataCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandId = it.next();
                boolean dataResult;
                switch (commandId) {
                    // WA_3A3 and QU share one per-module loop. With moduleExist [true, false,
                    // true] it queries addresses "01" and "03"; the loop stops at the first failed
                    // module, but that failure neither sets existCommandNotResponse nor counts
                    // against the command, since no iterator is passed.
                    case WA_3A3:
                    // 按模块地址遍历每个存在的模块
                    case QU:
                        Boolean[] moduleExist = deviceData.getModuleExist();
                        for (int i = 0; i < moduleExist.length; i++) {
                            if (BooleanUtil.isTrue(moduleExist[i])) {
                                String address = String.format("%02d", i + 1);
                                boolean wa3a3Result = sendQueryDataCommand(commandId, address);
                                if (!wa3a3Result) {
                                    break;
                                }
                                succeedCount++;
                            }
                        }

                        break;

                    // BQSS_GET is sent with the iterator so repeated failures can drop it; the
                    // BQMS per-battery queries run whether or not it answered.
                    case BQSS_GET:
                        boolean bossGetResult = sendQueryDataCommand(commandId, it);
                        if (!bossGetResult) {
                            existCommandNotResponse = true;
                        }
                        else {
                            succeedCount++;
                        }

                        // 获取电池组保存的数据
                        try {
                            // A missing or non-numeric batteryCount aborts the whole BQMS pass
                            // without any error. A count of 2 queries addresses 01 and 02.
                            int batteryCount = Integer.parseInt(deviceData.getRealtime().get(DataTag.batteryCount.name()));
                            // Only the local variable changes; the iterator still points at
                            // BQSS_GET, and BQMS queries are sent without an iterator so they are
                            // never removed.
                            commandId = CommandID.BQMS_GET;
                            for (int i = 0; i < batteryCount; i++) {
                                String address = String.format("%02d", i + 1);
                                boolean bqmsResult = sendQueryDataCommand(commandId, address);
                                if (bqmsResult) {
                                    succeedCount++;
                                }
                                else {
                                    // 无通信电池组，清除
                                    LithiumBatteryUtils.removeLithiumBatModule(i + 1, deviceData);
                                }
                            }
                        }
                        catch (Exception ignore) {
                        }
                        break;
                    default:
                        // 存在NoModuleExist告警时跳过Q6和WA命令
                        if (EventHandler.containEvent(deviceData.getActiveAlarms(), EventCode.NoModuleExist)
                            && (commandId.equals(CommandID.Q6) || commandId.equals(CommandID.WA))) {
                            break;
                        }
                        dataResult = sendQueryDataCommand(commandId, it);
                        if (!dataResult) {
                            existCommandNotResponse = true;
                        }
                        else {
                            succeedCount++;
                        }
                }

                // 客户端正在关闭时退出
                if (client.isShuttingDown()) {
                    return;
                }

                // 如果存在数据命令不响应，马上退出数据命令循环
                if (existCommandNotResponse) {
                    break;
                }
            }
        }

        // 如果存在不响应的命令，跳过配置命令
        if (CollectionUtils.isNotEmpty(configCommandQueue) && !existCommandNotResponse) {
            String configCommandQueueStr = configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(", "));
            log.debug("当前需要轮询的配置命令configCommandQueue：{}", configCommandQueueStr);
            Iterator<CommandID> it = configCommandQueue.iterator();
            while (it.hasNext()) {
                CommandID commandId = it.next();
                // Config queries pass the iterator, so they are subject to the NAK and error
                // limits like data queries.
                boolean queryConfigResult = sendQueryConfigCommand(commandId, it);
                if (queryConfigResult) {
                    succeedCount++;
                }
                else {
                    existCommandNotResponse = true;
                }

                // 客户端正在关闭时退出
                if (client.isShuttingDown()) {
                    return;
                }

                // 如果存在配置命令不响应，马上退出配置命令循环
                if (existCommandNotResponse) {
                    break;
                }
            }
        }

        // 如果存在不响应的命令，跳过设置命令
        if (MapUtil.isNotEmpty(settingCommandQueue) && !existCommandNotResponse) {
            Iterator<Map.Entry<CommandID, String>> setCommandIterator = this.settingCommandQueue.entrySet().iterator();
            while (setCommandIterator.hasNext()) {
                Map.Entry<CommandID, String> entry = setCommandIterator.next();
                // The reply is not checked; the entry is removed whether or not the device
                // accepted it, and the iterator's remove keeps the map traversal valid.
                sendSetCommand(entry.getKey(), entry.getValue());
                // 发送后移除，否则每次轮询都会重复发送
                setCommandIterator.remove();
            }
        }

        //检测通信状况
        if (succeedCount < 1) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        }
        else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }

        //记录当前轮询是否存在不响应的命令，用于下一次轮询重开通道
        deviceData.setExistCommandNoResp(existCommandNotResponse && isUsbQ);
        sendOneCycleComamndEnd = true;
    }

    /**
     * Connect and address-specific queries pass a null iterator, so their failures are never
     * counted and never remove anything.
     */
    private Boolean sendConnectCommand(CommandID commandId) {
        return sendCommand(commandId, "", null);
    }

    private Boolean sendQueryConfigCommand(CommandID commandId, Iterator<CommandID> it) {
        return sendCommand(commandId, "", it);
    }

    private Boolean sendQueryDataCommand(CommandID commandId, String param) {
        return sendCommand(commandId, param, null);
    }

    private Boolean sendQueryDataCommand(CommandID commandId, Iterator<CommandID> it) {
        return sendCommand(commandId, "", it);
    }

    private Boolean sendCommand(CommandID commandId, String param, Iterator<CommandID> it) {

        // Used only to identify the device in debug logs.
        String deviceAlias = deviceData.getAssetDeviceDao().getAlias();

        Boolean result;
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
        // A command with no profile fails at once, with no counting and no 200 ms pause.
        if (Objects.isNull(commandProfile)) {
            log.debug("BrasanexProfileProvider.getProfile({}) is null", commandId.name());
            return false;
        }

        // 发送命令
        byte[] replyData = commandHandler.sendCommand(commandProfile, param);

        // 回复为空视为失败
        result = true;
        // An empty reply, or one StrUtils renders as empty, counts as a failure and, with an
        // iterator, raises the error count.
        String strData = StrUtils.byteToStr(replyData);
        if (StrUtils.isEmpty(strData)) {
            result = false;
        }

        // 回复以NAK开头表示设备不支持该命令
        boolean isNak = false;
        // The result guard means startsWith is only reached when strData is non-empty.
        if (result && strData.startsWith("NAK")) {
            log.debug("Usb Device({}) receive replyData startsWith NAK, not support command({})", deviceAlias,
                commandId.name());
            isNak = true;
            result = false;
        }

        // 处理返回的数据
        if (result) {
            // The handler parses the reply into deviceData; its return value alone decides success
            // for a non-empty, non-NAK reply.
            result = commandHandler.parseCommand(commandProfile, replyData, deviceData);
        }

        if (result) {
            // 如果成功了,清空失败次数和nak次数
            mapCommandErrorCount.remove(commandId);
            mapCommandNakCount.remove(commandId);
        }
        else {
            if (Objects.nonNull(it)) {
                boolean removed = false;
                if (isNak) {
                    // Example: a command NAKed on three consecutive cycles reaches nakCount 3 and
                    // is removed, with an error count of only 3, so it is not marked unsupported
                    // and returns after the next rebuild.
                    int nakCount = increaseNakCount(commandId);
                    if (nakCount >= MAX_CMD_NAK_CNT) {
                        log.debug("device={}, nakCount={}>MAX_CMD_NAK_CNT={}", deviceAlias, nakCount, MAX_CMD_NAK_CNT);
                        it.remove();
                        removed = true;
                    }
                }
                // NAK replies raise the error count too, so NAKs and other failures add toward the
                // limit of five together.
                int errorCount = increaseCommandLostCount(commandId);
                if (errorCount >= MAX_CMD_ERROR_CNT) {
                    log.debug("device={},errorCount={}>MAX_CMD_ERROR_CNT={}", deviceAlias, errorCount,
                        MAX_CMD_ERROR_CNT);
                    // 先将命令加到不支持列表中,以便重新初始化时能识别
                    this.addCommandToNotSupported(commandId);
                    // The guard avoids a second it.remove() for the same element, which the
                    // Iterator contract rejects with IllegalStateException.
                    if (!removed) {
                        it.remove();
                    }
                }
            }
        }

        // Every failed send, including each connect attempt and each BQMS address, pauses 200 ms
        // before the next command.
        if (!result) {
            // 缓存延迟
            ThreadUtil.safeSleep(SLEEP_MS);
        }

        return result;
    }

    private int increaseCommandLostCount(CommandID commandId) {
        // Starts at 1 for an absent key and grows by one per call; it only shrinks when the entry
        // is removed on success or cleared on restore.
        Integer count = this.mapCommandErrorCount.get(commandId);
        if (Objects.isNull(count)) {
            mapCommandErrorCount.put(commandId, 1);
            return 1;
        }
        else {
            mapCommandErrorCount.put(commandId, count + 1);
            return count + 1;
        }
    }

    private int increaseNakCount(CommandID commandId) {
        // Same counting scheme as the error counter, kept in a separate map so the two limits
        // apply independently.
        Integer count = this.mapCommandNakCount.get(commandId);
        if (Objects.isNull(count)) {
            mapCommandNakCount.put(commandId, 1);
            return 1;
        }
        else {
            mapCommandNakCount.put(commandId, count + 1);
            return count + 1;
        }
    }

    private void sendSetCommand(CommandID commandId, String param) {
        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
        // The command is sent before the profile is checked for null.
        byte[] replyData = commandHandler.sendCommand(commandProfile, param);
        String commandName;
        if (Objects.nonNull(commandProfile)) {
            CommandID queryCommandId = commandProfile.getQueryCommandId();
            // Queues the matching query so the new value is read back in the next cycle's config
            // phase; the contains check keeps it from being added twice.
            if (queryCommandId != null && !configCommandQueue.contains(queryCommandId)) {
                configCommandQueue.add(queryCommandId);
            }
            commandName = commandProfile.getName();
        }
        else {
            commandName = "CommandProfile IS NULL";
            log.error("CommandProfile NULL ERROR");
        }
        // 创建设置命令日志
        AssetDeviceDao assetDevice = this.deviceData.getAssetDeviceDao();
        // The record is built only to be serialized into the info log here.
        ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
        controlCmdLogDao.setDeviceId(assetDevice.getId());
        controlCmdLogDao.setConnectType(assetDevice.getConnectType());
        controlCmdLogDao.setCommandName(commandName);
        controlCmdLogDao.setParameter(param);
        // The raw reply bytes are decoded as UTF-8 for the log entry.
        controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));
        // 记录日志
        log.info("device={} send command: {}", assetDevice.getAlias(), JsonUtils.objectToJsonString(controlCmdLogDao));
    }

}
