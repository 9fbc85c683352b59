/*
 * Polls a device through a HID channel with a HidPollingHandler, and passes setting commands
 * through to that handler's queue.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.comms.channel.HidChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.HidPollingHandler;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class HidPollingClient extends BasePollingClient {

    public HidPollingClient(HidChannelBase channel, PollingConfig config) {
        super(channel, config);
        // The handler gets the DeviceData that the base constructor resolved, so its results land
        // in the shared DataBuffer entry.
        basePollingHandler = new HidPollingHandler(this, channel, deviceData);
    }

    /**
     * Each map entry is queued as one command with its string parameter. The handler's cycles send
     * them, and isSettingCommandQueueEmpty reports when none remain.
     */
    public void addSettingCommand(Map<HidDataCommand, String> commands) {
        for (HidDataCommand command : commands.keySet()) {
            ((HidPollingHandler) basePollingHandler).addSettingCommand(command, commands.get(command));
        }
    }

    public boolean isSettingCommandQueueEmpty() {
        return ((HidPollingHandler) basePollingHandler).isSettingCommandQueueEmpty();
    }

}
