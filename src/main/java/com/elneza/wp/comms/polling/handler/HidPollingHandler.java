/*
 * Runs one polling cycle against a HID device and keeps the device's connection state up to date.
 * sendOneCycleCommands reconnects if needed and reloads the command lists from HidProfile. It then
 * sends any queued writes, followed by asset, config, setting, realtime data and event commands in
 * that order. Each response is written into the matching part of DeviceData. checkCommLost counts
 * successes and consecutive losses over the cycle, and the final success count decides whether the
 * cycle completes or counts as lost.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.map.MapUtil;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.CollectionUtils;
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

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HidPollingHandler extends BasePollingHandler {

    private HidChannelBase hidChannel;
    private HidCommandHandler commandHandler;

    /**
     * Data and event lists are only refilled from HidProfile after a reconnect, so they stay the
     * same between reconnects.
     */
    private final List<HidDataCommand> dataCommands = new ArrayList<>();
    private final List<HidEventCommand> eventCommands = new ArrayList<>();
    /**
     * Refilled on reconnect and shrunk as each command succeeds, so later cycles re-send only the
     * asset reads that have not yet succeeded once.
     */
    private final List<HidDataCommand> assetCommands = new ArrayList<>();
    /**
     * Insertion order is kept, so queued writes go out in the order first added; queuing the same
     * command again replaces its value but keeps its place, so only the latest value is sent.
     */
    private final Map<HidDataCommand, String> settingCommandQueue = new LinkedHashMap<>();
    /**
     * Both counters are reset at the start of every cycle and changed only through checkCommLost.
     */
    private int succeedCount = 0;
    private int lostCount = 0;

    public HidPollingHandler(Client client, HidChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);
        this.hidChannel = channel;
        this.commandHandler = new HidCommandHandler(hidChannel);
    }

    /**
     * Picked up at the start of the next cycle; if the device is disconnected and reopening fails,
     * the entry stays queued until a later cycle.
     */
    public void addSettingCommand(HidDataCommand command, String value) {
        settingCommandQueue.put(command, value);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    @Override
    public void sendOneCycleCommands() {
        // false until the cycle has run to its end: the Service Tool waits for that before it asks the UPS
        sendOneCycleComamndEnd = false;
        succeedCount = 0;
        lostCount = 0;
        hidChannel.expiredAllData();

        if (!deviceData.isConnected()) {
            if (!hidChannel.reOpen()) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            // The connect command's reply goes into the config data; any non-zero return code
            // counts as a lost cycle and skips everything below.
            int retCode = commandHandler.sendDataCommand(HidProfile.getConnectCommand(), deviceData.getConfig(), deviceData, false);
            if (retCode != 0) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            EventHandler.communicationRestore(deviceData);
            assetCommands.clear();
            assetCommands.addAll(HidProfile.getAssetCommands());
            dataCommands.clear();
            dataCommands.addAll(HidProfile.getDataCommands());
            eventCommands.clear();
            eventCommands.addAll(HidProfile.getEventCommands());
        }

        // First send setting commands if any
        if (MapUtil.isNotEmpty(settingCommandQueue)) {
            Iterator<Map.Entry<HidDataCommand, String>> setCommandIterator = settingCommandQueue.entrySet().iterator();
            while (setCommandIterator.hasNext()) {
                Map.Entry<HidDataCommand, String> entry = setCommandIterator.next();
                HidDataCommand command = entry.getKey();
                String value = entry.getValue();
                // The result is not checked; the entry is removed whether or not the write
                // succeeded.
                commandHandler.sendSetCommand(command, value, deviceData);
                setCommandIterator.remove();
            }
        }

        if (CollectionUtils.isNotEmpty(assetCommands)) {
            Iterator<HidDataCommand> assetCommandIterator = assetCommands.iterator();
            while (assetCommandIterator.hasNext()) {
                HidDataCommand command = assetCommandIterator.next();
                int retCode = commandHandler.sendDataCommand(command, deviceData.getAssetDeviceDao(), deviceData, false);
                if (retCode == 0) {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // looping.
                    assetCommandIterator.remove();
                }
                if (checkCommLost(deviceData, retCode)) {
                    return;
                }
                if (client.isShuttingDown()) {
                    return;
                }
            }
        }

        List<HidDataCommand> configCommands = HidProfile.getConfigCommands();
        for (HidDataCommand command : configCommands) {
            int retCode = commandHandler.sendDataCommand(command, deviceData.getConfig(), deviceData, false);
            if (checkCommLost(deviceData, retCode)) {
                return;
            }
            if (client.isShuttingDown()) {
                return;
            }
        }

        List<HidDataCommand> controlCommands = HidProfile.getSettingCommands();
        for (HidDataCommand command : controlCommands) {
            // Setting reads are the only ones sent with the last flag set to true.
            int retCode = commandHandler.sendDataCommand(command, deviceData.getSetting(), deviceData, true);
            if (checkCommLost(deviceData, retCode)) {
                return;
            }
            if (client.isShuttingDown()) {
                return;
            }
        }

        for (HidDataCommand command : dataCommands) {
            int retCode = commandHandler.sendDataCommand(command, deviceData.getRealtime(), deviceData, false);
            if (checkCommLost(deviceData, retCode)) {
                return;
            }
            if (client.isShuttingDown()) {
                return;
            }
        }

        // Event commands never feed succeedCount, so only data-type commands decide the outcome
        // below.
        for (HidEventCommand command : eventCommands) {
            commandHandler.sendEventCommand(command, deviceData);
            if (client.isShuttingDown()) {
                return;
            }
        }

        // For example, 3 config and 2 realtime successes give 5 and the cycle completes; with 4
        // the cycle counts as lost and the channel is reopened. Cycles that returned early never
        // reach this check.
        if (succeedCount < 5) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
            channel.reOpen();
        } else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }
        sendOneCycleComamndEnd = true;
    }

    /**
     * Return code 0 adds a success and resets the run of losses, and 9 extends that run. Any other
     * code leaves both counters unchanged. The method returns true only when the connection type
     * matches and the run reaches 10. In that case the lost counter is set to 100 first.
     */
    private boolean checkCommLost(DeviceData deviceData, int retCode) {
        if (retCode == 0) {
            succeedCount++;
            lostCount = 0;
        } else if (retCode == 9) {
            lostCount++;
        }
        // On a shutSerial connection, 10 consecutive failures mark the device as lost
        if (deviceData.getAssetDeviceDao().getConnectType() == ConnectionType.shutSerial.getId() && lostCount >= 10) {
            deviceData.setLostCounter(100);
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
            return true;
        }
        return false;
    }

}
