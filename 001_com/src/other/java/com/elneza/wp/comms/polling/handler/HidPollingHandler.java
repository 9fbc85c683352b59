/*
 * Runs one polling cycle against a HID device in a fixed order: reconnect if disconnected, flush
 * queued setting writes, read asset commands, then config, setting, realtime data and event
 * commands. Reconnecting opens the channel, sends the connect command, calls
 * EventHandler.communicationRestore and reloads the asset, data and event command lists from
 * HidProfile, so the data and event lists are only filled on that path. Each data command result
 * passes through checkCommLost, which counts successes and consecutive timeouts shared across the
 * cycle. A cycle that finishes with too few successes counts as a lost poll; otherwise the lost
 * counter resets and DataHandler.onOnePollingCompleted runs.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.channel.HidChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.spec.hid.HidCommandHandler;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.profile.HidEventCommand;
import com.elneza.wp.comms.spec.hid.profile.HidProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HidPollingHandler extends BasePollingHandler {

    private HidChannelBase hidChannel;
    private HidCommandHandler commandHandler;
    // COMMANDS
    private List<HidDataCommand> dataCommands = new ArrayList<>();
    private List<HidEventCommand> eventCommands = new ArrayList<>();
    private List<HidDataCommand> assetCommands = new ArrayList<>();
    /**
     * Writes waiting to be sent; the LinkedHashMap sends them in insertion order, and queuing the
     * same command again replaces its value while keeping its first position.
     */
    private Map<HidDataCommand, String> settingCommandQueue = new LinkedHashMap<>();
    /**
     * Both counters are reset at the start of every cycle; succeedCount counts return code 0,
     * lostCount counts consecutive return code 9 and drops to 0 on any success.
     */
    private int succeedCount = 0;
    private int lostCount = 0;

    public HidPollingHandler(Client client, HidChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);
        this.hidChannel = channel;
        commandHandler = new HidCommandHandler(hidChannel);
    }

    public void addSettingCommand(HidDataCommand cmd, String value) {
        settingCommandQueue.put(cmd, value);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    @Override
    public void sendOneCycleCommands() {
        sendOneCycleComamndEnd = false;
        succeedCount = 0;
        lostCount = 0;
        hidChannel.expiredAllData();
        if (!deviceData.isConnected()) {
            // 如果没有连接，尝试重连设备
            if (!hidChannel.reOpen()) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            // The connect reply is stored into the config map; any non-zero code counts as one
            // lost poll and ends the cycle.
            int retCode = commandHandler.sendDataCommand(HidProfile.getConnectCommand(), deviceData.getConfig(), deviceData, false);
            if (retCode != 0) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            EventHandler.communicationRestore(deviceData);
            // 重连的话，则需要在下面重新查询一次配置类型命令
            assetCommands.clear();
            assetCommands.addAll(HidProfile.getAssetCommands());

            dataCommands.clear();
            dataCommands.addAll(HidProfile.getDataCommands());

            eventCommands.clear();
            eventCommands.addAll(HidProfile.getEventCommands());

        }

        // 检查是否有设置的命令，有的话可以优先下发
        if (settingCommandQueue.size() > 0) {
            Iterator<Map.Entry<HidDataCommand, String>> setCommandIterator = settingCommandQueue.entrySet().iterator();
            while (setCommandIterator.hasNext()) {
                Map.Entry<HidDataCommand, String> entry = setCommandIterator.next();
                HidDataCommand command = entry.getKey();
                String value = entry.getValue();

                commandHandler.sendSetCommand(command, value, deviceData);
                // Each queued write is removed once sent, whatever its result, so a failed write
                // is not retried.
                setCommandIterator.remove();
            }
        }

        if (assetCommands.size() > 0) {
            Iterator<HidDataCommand> assetCommandIterator = assetCommands.iterator();
            // 只移除查询成功的命令，失败的在下一轮继续查询
            while (assetCommandIterator.hasNext()) {
                HidDataCommand command = assetCommandIterator.next();
                int retCode = commandHandler.sendDataCommand(command, deviceData.getAssetDeviceDao(), deviceData, false);
                if (retCode == 0) {
                    // Only commands returning 0 are removed; failed ones stay for the next cycle,
                    // and once the list is empty this block is skipped.
                    assetCommandIterator.remove();
                }
                if (checkCommLost(deviceData, retCode))
                    return;

                if (client.isShuttingDown())
                    return;
            }
        }

        List<HidDataCommand> configCommands = HidProfile.getConfigCommands();
        for (HidDataCommand command : configCommands) {
            int retCode = commandHandler.sendDataCommand(command, deviceData.getConfig(), deviceData, false);
            if (checkCommLost(deviceData, retCode))
                return;

            if (client.isShuttingDown())
                return;
        }

        List<HidDataCommand> controlCommands = HidProfile.getSettingCommands();
        for (HidDataCommand command : controlCommands) {
            int retCode = commandHandler.sendDataCommand(command, deviceData.getSetting(), deviceData, true);
            if (checkCommLost(deviceData, retCode))
                return;

            if (client.isShuttingDown())
                return;
        }

        for (HidDataCommand command : dataCommands) {
            int retCode = commandHandler.sendDataCommand(command, deviceData.getRealtime(), deviceData, false);
            if (checkCommLost(deviceData, retCode))
                return;

            if (client.isShuttingDown())
                return;
        }

        for (HidEventCommand command : eventCommands) {
            // Event commands bypass checkCommLost, so they never add to succeedCount.
            commandHandler.sendEventCommand(command, deviceData);

            if (client.isShuttingDown())
                return;
        }


        // 下发所有命令后count成功还小于5个，设备应该已经中断
        if (succeedCount < 5) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
            // 同时尝试reopen channel
            channel.reOpen();
        } else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }
        sendOneCycleComamndEnd = true;

    }

    /**
     * Return codes other than 0 and 9 change neither counter. Only shutSerial connections end the
     * cycle early: on the tenth consecutive code 9, the lost counter is forced to 100, the
     * following increment makes it 101, which is above the limit, so communication loss is
     * declared at once and the counter is then clamped back to 6.
     */
    private boolean checkCommLost(DeviceData deviceData, int retCode) {
        if (retCode == 0) {
            succeedCount++;
            lostCount = 0;
        } else if (retCode == 9) {
            lostCount++;
        }

        // 串口协议的设备，连续失败10次后，直接判定通信中断并结束本轮查询
        if (deviceData.getAssetDeviceDao().getConnectType() == ConnectionType.shutSerial.getId()
            && lostCount >= 10) {
            deviceData.setLostCounter(100);
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
            return true;
        }
        return false;
    }


}
