/*
 * Polls one device over a Q-protocol channel each time sendOneCycleCommands runs. When the device
 * is disconnected, has lost cycles or is flagged for a missed reply, the method reopens the
 * channel and sends the connect command first. It then sends data queries, config queries and
 * pending set commands, in that order. Every command goes through sendCommand, which sends with
 * the channel's command handler, parses the reply into deviceData and counts failures per command.
 * A command that fails three times in a row on a path that passes an iterator is dropped from its
 * queue, and on USB it is also remembered so that later queue rebuilds leave it out.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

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

public class QProtocolPollingHandler extends BasePollingHandler {

  private static final Logger log = LoggerFactory.getLogger(QProtocolPollingHandler.class);

  /**
   * Resolved from the device's protocol id in the constructor and again each time communication is
   * restored, so a changed id takes effect on reconnect.
   */
  private Protocol protocol;
  private CommandHandler commandHandler;

  private static final int SLEEP_MS = 200;

  /**
   * Only incremented and logged for debugging; it is never reset.
   */
  private int reopenCount = 0;
  /**
   * True only for a UsbChannel; it decides whether dropped commands are remembered and whether the
   * no-response flag survives the cycle.
   */
  private boolean isUsbQ = false;
  /**
   * Insertion order is kept, so set commands go out in the order they were added; adding the same
   * CommandID again replaces its parameter and keeps its first position.
   */
  private final Map<CommandID, String> settingCommandQueue = new LinkedHashMap<>();
  /**
   * Unlike mapCommandErrorCount, this set is not cleared on communication restore, so it filters
   * the queues rebuilt on each reconnect.
   */
  private final Set<CommandID> notSupportedCommands = new HashSet<>();
  /**
   * Empty until the device first goes from disconnected to connected, when it is rebuilt from the
   * protocol; until then only the setting queue can send anything.
   */
  private List<CommandID> configCommandQueue = new ArrayList<>();
  private List<CommandID> dataCommandQueue = new ArrayList<>();
  /**
   * Consecutive failure count per command; a success removes the entry and a communication restore
   * clears the whole map.
   */
  @JsonIgnore private Map<CommandID, Integer> mapCommandErrorCount = new HashMap<>();

  private static final int MAX_CMD_ERROR_CNT = 3;

  /**
   * Picks the USB or generic command handler from the channel type; all later sends and parses go
   * through that handler.
   */
  public QProtocolPollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
    super(client, channel, deviceData);
    if (channel instanceof UsbChannel) {
      this.commandHandler = new UsbQProtocolCommandHandler(channel);
      this.isUsbQ = true;
    } else {
      this.commandHandler = new QProtocolCommandHandler(channel);
    }
    this.protocol = QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
    log.info("Create QProtocolPollingHandler:{}", channel.getConfig().getDistinguisher());
  }

  /**
   * Only USB devices remember unsupported commands; on other channels a dropped command returns
   * with the next queue rebuild.
   */
  public void addCommandToNotSupported(CommandID commandID) {
    if (isUsbQ) {
      this.notSupportedCommands.add(commandID);
    }
  }

  public void addSettingCommand(CommandID commandID, String param) {
    this.settingCommandQueue.put(commandID, param);
  }

  public boolean isSettingCommandQueueEmpty() {
    return CollectionUtil.isEmpty(settingCommandQueue);
  }

  @Override
  public void sendOneCycleCommands() {
    log.debug("QProtocolPollingHandler.sendOneCycleCommands");

    int succeedCount = 0;
    boolean existCommandNotResponse = false;

    // Any of these three conditions forces a channel reopen and a connect handshake before
    // polling.
    if (!deviceData.isConnected()
        || deviceData.getLostCounter() > 0
        || deviceData.isExistCommandNoResp()) {
      // Connect valid channel
      boolean reopen = channel.reOpen();
      reopenCount++;
      log.debug("第{}次 >>> reopen.", reopenCount);
      if (reopen) {
        // Send connect command
        boolean isConnected = false;
        // max try 3 times
        for (int i = 0; i < 3; i++) {
          CommandID connectCommand = protocol.getConnectCommand();
          boolean connectResult = sendConnectCommand(connectCommand);
          log.debug("发送连接命令({})尝试连接，连接结果:{}", connectCommand.name(), connectResult);
          if (connectResult) {
            isConnected = true;
            break;
          } else {
            log.debug("尝试连接命令失败,sleep:{}ms", SLEEP_MS);
            ThreadUtil.safeSleep(SLEEP_MS);
          }
        }

        if (!isConnected) {
          EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
          return;
        }
        // Queues are rebuilt only on a transition from disconnected; a connected device that
        // merely had lost cycles or a missed reply reconnects but keeps its current queues and
        // error counts.
        if (!deviceData.isConnected()) {
          mapCommandErrorCount.clear();
          EventHandler.communicationRestore(deviceData);
          protocol =
              QProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
          String notSupportCmd =
              notSupportedCommands.stream().map(Enum::name).collect(Collectors.joining(","));
          log.debug("不受支持的命令列表：{}", notSupportCmd);
          configCommandQueue = protocol.cloneConfigCommands();
          String beforeConfigCommandQueueStr =
              configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
          log.debug("移除掉不受支持的命令之前的配置命令configCommandQueue：{}", beforeConfigCommandQueueStr);
          // Strips commands already known to be unsupported so they are never sent after a
          // reconnect.
          configCommandQueue.removeAll(notSupportedCommands);
          String afterConfigCommandQueueStr =
              configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
          log.debug("移除掉不受支持的命令之后的配置命令configCommandQueue：{}", afterConfigCommandQueueStr);

          dataCommandQueue = protocol.cloneDataCommands();
          String beforeDataCommandQueueStr =
              dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
          log.debug("移除掉不受支持的命令之前的数据命令configCommandQueue：{}", beforeDataCommandQueueStr);
          dataCommandQueue.removeAll(notSupportedCommands);
          String afterDataCommandQueueStr =
              dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(","));
          log.debug("移除掉不受支持的命令之后的数据命令configCommandQueue：{}", afterDataCommandQueueStr);
        }
      } else {
        EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        return;
      }
    }
    // Send DataCommandQueue commands
    if (CollectionUtils.isNotEmpty(dataCommandQueue)) {
      String dataCommandQueueStr =
          dataCommandQueue.stream().map(Enum::name).collect(Collectors.joining(", "));
      log.debug("当前需要轮询的数据命令dataCommandQueue：{}", dataCommandQueueStr);
      // An explicit iterator is used so sendCommand can remove a command that has failed too often
      // without breaking the loop.
      for (Iterator<CommandID> it = dataCommandQueue.iterator(); it.hasNext(); ) {
        CommandID commandId = it.next();
        switch (commandId) {
          // These commands go to each present module by a 1-based two-digit address, e.g. index 0
          // gives "01" and index 11 gives "12". The first failing module stops the rest, but it
          // does not set the no-response flag and never counts toward removal, because this path
          // passes no iterator.
          case WA_3A3:
          case QU:
            // Query each existing module by its two-digit address
            Boolean[] moduleExist = deviceData.getModuleExist();
            for (int i = 0; i < moduleExist.length; i++) {
              if (BooleanUtil.isTrue(moduleExist[i])) {
                String address = String.format("%02d", i + 1);
                boolean wa3a3Result = sendQueryDataCommand(commandId, address);
                if (wa3a3Result) {
                  succeedCount++;
                } else {
                  break;
                }
              }
            }
            break;
          case BQSS_GET:
            boolean bossGetResult = sendQueryDataCommand(commandId, it);
            if (!bossGetResult) {
              existCommandNotResponse = true;
            } else {
              succeedCount++;
            }

            try {
              // 获取模块数量
              int batteryCount =
                  Integer.parseInt(
                      deviceData.getRealtime().get(DataTag.batteryCount.name()));
              // 获取模块信息，查询失败则移除该锂电模块
              commandId = CommandID.BQMS_GET;
              for (int i = 0; i < batteryCount; i++) {
                String address = String.format("%02d", i + 1);
                boolean bqmsResult = sendQueryDataCommand(commandId, address);
                if (bqmsResult) {
                  succeedCount++;
                } else {
                  // A module whose query fails is removed by its 1-based number rather than being
                  // retried.
                  LithiumBatteryUtils.removeLithiumBatModule(i + 1, deviceData);
                }
              }
            } catch (Exception e) {
              log.warn("Lithium battery module query failed", e);
            }
            break;
          default:
            // While the NoModuleExist alarm is active, Q6 and WA are skipped without counting as
            // success or failure.
            if (EventHandler.containEvent(
                deviceData.getActiveAlarms(), EventCode.NoModuleExist)) {
              // 机头无模块且为Q6、WA命令，跳过不执行
              if (commandId.equals(CommandID.Q6) || commandId.equals(CommandID.WA)) {
                break;
              }
            }

            boolean dataResult = sendQueryDataCommand(commandId, it);
            if (!dataResult) {
              existCommandNotResponse = true;
            } else {
              succeedCount++;
            }
            break;
        }
        // A shutdown returns at once, leaving the lost counter and the no-response flag untouched.
        if (client.isShuttingDown()) {
          return;
        }
        // The first unanswered data command ends the loop, and the checks below then also skip the
        // config and setting phases.
        if (existCommandNotResponse) {
          break;
        }
      }
    }
    if (CollectionUtils.isNotEmpty(configCommandQueue) && !existCommandNotResponse) {
      // Send ConfigCommandQueue commands
      String configCommandQueueStr =
          configCommandQueue.stream().map(Enum::name).collect(Collectors.joining(", "));
      log.debug("当前需要轮询的配置命令configCommandQueue：{}", configCommandQueueStr);
      for (Iterator<CommandID> it = configCommandQueue.iterator(); it.hasNext(); ) {
        CommandID commandId = it.next();
        boolean queryConfigResult = sendQueryConfigCommand(commandId, it);
        if (queryConfigResult) {
          succeedCount++;
        } else {
          existCommandNotResponse = true;
        }
        if (client.isShuttingDown()) {
          return;
        }
        if (existCommandNotResponse) {
          break;
        }
      }
    }

    // Set commands are sent only in a cycle where every query was answered; each entry is removed
    // after sending whatever the reply was, so none is ever retried.
    if (MapUtil.isNotEmpty(settingCommandQueue) && !existCommandNotResponse) {
      // Send SettingCommandQueue commands
      Iterator<Map.Entry<CommandID, String>> setCommandIterator =
          settingCommandQueue.entrySet().iterator();
      while (setCommandIterator.hasNext()) {
        Map.Entry<CommandID, String> entry = setCommandIterator.next();
        this.sendSetCommand(entry.getKey(), entry.getValue());
        setCommandIterator.remove();
      }
    }
    // No successful command at all counts as a lost cycle; otherwise the lost counter resets and
    // the completed-poll handler runs.
    if (succeedCount < 1) {
      EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
    } else {
      deviceData.setLostCounter(0);
      DataHandler.onOnePollingCompleted(deviceData);
    }
    // Only USB Q protocol devices keep the no-response flag
    deviceData.setExistCommandNoResp(existCommandNotResponse && isUsbQ);
  }

  private Boolean sendConnectCommand(CommandID commandId) {
    return sendCommand(commandId, "", null);
  }

  private Boolean sendQueryConfigCommand(
      CommandID commandId, Iterator<CommandID> configCommandIterator) {
    return sendCommand(commandId, "", configCommandIterator);
  }

  /**
   * Passes no iterator, so failures of addressed module queries are never counted and never cause
   * removal.
   */
  private Boolean sendQueryDataCommand(CommandID commandId, String param) {
    return sendCommand(commandId, param, null);
  }

  /**
   * Passes the data-queue iterator so repeated failures can remove the command from
   * dataCommandQueue.
   */
  private Boolean sendQueryDataCommand(
      CommandID commandId, Iterator<CommandID> queryConfigIterator) {
    return sendCommand(commandId, "", queryConfigIterator);
  }

  /**
   * An empty reply makes the result false without parsing, and a false parse also counts as
   * failure. Failures are counted only when an iterator is given.
   */
  private Boolean sendCommand(
      CommandID commandId, String param, Iterator<CommandID> iterator) {
    CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
    byte[] replyData = commandHandler.sendCommand(commandProfile, param);

    boolean result = true;
    String strData = StrUtils.byteToStr(replyData);
    if (StrUtils.isEmpty(strData)) {
      result = false;
    }
    // A NAK reply returns before error counting, so a command answered with NAK is never removed
    // by the failure threshold.
    if (strData.startsWith("NAK")) {
      log.debug("replyData startsWith NAK, not support command");
      return false;
    }
    // Parse replyData
    if (result) {
      result = commandHandler.parseCommand(commandProfile, replyData, deviceData);
    }

    // Any success resets the command's count, so only consecutive failures lead to removal.
    if (result) {
      mapCommandErrorCount.remove(commandId);
    } else {
      if (iterator != null) {
        int errorCount = increaseCommandLostCount(commandId);
        log.info("Command {} failed, error count: {}", commandId, errorCount);
        // With a limit of 3, failures on three successive cycles give counts 1, 2 and 3, and the
        // third removes the command from the queue being iterated.
        if (errorCount >= MAX_CMD_ERROR_CNT) {
          log.info("Removing command {} after {} failures", commandId, errorCount);
          addCommandToNotSupported(commandId);
          iterator.remove();
        }
      }
    }
    return result;
  }

  /**
   * ObjectUtil.isEmpty is true for a null Integer, so the first failure stores 1 instead of
   * incrementing.
   */
  private int increaseCommandLostCount(CommandID commandId) {
    Integer count = mapCommandErrorCount.get(commandId);
    if (ObjectUtil.isEmpty(count)) {
      mapCommandErrorCount.put(commandId, 1);
      return 1;
    } else {
      mapCommandErrorCount.put(commandId, count + 1);
      return count + 1;
    }
  }

  /**
   * The reply is not checked for success; it is only recorded in the published control log.
   */
  private void sendSetCommand(CommandID commandId, String param) {
    CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
    byte[] replyData = commandHandler.sendCommand(commandProfile, param);
    String commandName;
    if (Objects.nonNull(commandProfile)) {
      CommandID queryCommandId = commandProfile.getQueryCommandId();
      // Queues the matching query once so the next config pass reads back the value that was just
      // set.
      if (queryCommandId != null && !configCommandQueue.contains(queryCommandId)) {
        configCommandQueue.add(queryCommandId);
      }
      commandName = commandProfile.getName();
    } else {
      commandName = "CommandProfile IS NULL";
      log.error("CommandProfile NULL ERROR");
    }
    // Publish the control command log
    ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
    controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
    controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
    controlCmdLogDao.setCommandName(commandName);
    controlCmdLogDao.setParameter(param);
    controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));
    SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
    log.info("send command: {}", JsonUtils.objectToJsonString(controlCmdLogDao));
  }
}
