/*
 * Polls a device over a serial or USB serial channel with a QProtocolPollingHandler, and queues
 * setting commands keyed by CommandID on that handler.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.QProtocolPollingHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SerialPollingClient extends BasePollingClient {

    public SerialPollingClient(ChannelBase channel, PollingConfig config) {
        super(channel, config);
        // The handler is created after super returns, so it receives the DeviceData the base
        // constructor took from or stored in DataBuffer.
        basePollingHandler = new QProtocolPollingHandler(this, channel, deviceData);
    }

    /**
     * Each map entry becomes one queued command with its parameter string; the single-command
     * overload below queues just one.
     */
    public void addSettingCommand(Map<CommandID, String> commands) {
        for (CommandID commandID : commands.keySet()) {
            ((QProtocolPollingHandler) basePollingHandler).addSettingCommand(commandID, commands.get(commandID));
        }
    }

    public void addSettingCommand(CommandID commandID, String param) {
            ((QProtocolPollingHandler) basePollingHandler).addSettingCommand(commandID, param);
    }

    /**
     * Reports whether the handler's setting-command queue has been drained, so a caller can wait
     * for queued settings to be sent.
     */
    public boolean isSettingCommandQueueEmpty() {
        return ((QProtocolPollingHandler) basePollingHandler).isSettingCommandQueueEmpty();
    }

}
