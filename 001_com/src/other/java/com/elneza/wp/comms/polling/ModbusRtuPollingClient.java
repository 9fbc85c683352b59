/*
 * Polls a device over Modbus RTU using a ModbusRtuPollingHandler, and passes setting commands
 * through to that handler's queue.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.ModbusRtuPollingHandler;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusRtuPollingClient extends BasePollingClient {

    public ModbusRtuPollingClient(ChannelBase channel, PollingConfig config) {
        super(channel, config);
        // The handler is built after super returns, with the DeviceData the base constructor took
        // from or added to DataBuffer.
        basePollingHandler = new ModbusRtuPollingHandler(this, channel, deviceData);
    }

    /**
     * Commands are queued in list order. Callers can poll isSettingCommandQueueEmpty to learn when
     * the handler has taken them all.
     */
    public void addSettingCommand(List<ModbusCommand> commands) {
        for (ModbusCommand command : commands) {
            ((ModbusRtuPollingHandler) basePollingHandler).addSettingCommand(command);
        }
    }

    public boolean isSettingCommandQueueEmpty() {
        return ((ModbusRtuPollingHandler) basePollingHandler).isSettingCommandQueueEmpty();
    }

}
