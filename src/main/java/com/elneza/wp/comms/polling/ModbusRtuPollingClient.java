/*
 * Polls one Modbus RTU device through the base loop: the parent constructor finds the buffered
 * device data, and this class wraps it in an RTU handler. Setting commands from outside are queued
 * on that handler one by one.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.ModbusRtuPollingHandler;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * Modbus RTU polling client for a single device.
 */
@Slf4j
public class ModbusRtuPollingClient extends BasePollingClient {

    /** Constructor **/
    public ModbusRtuPollingClient(ChannelBase channel, PollingConfig config) {
        super(channel, config);

        // This has to follow super, because deviceData is only set there.
        this.basePollingHandler = new ModbusRtuPollingHandler(this, channel, deviceData);

    }

    /**
     * Add additional commands for sending
     * 
     * @param commands
     *            Edittable device commands
     */
    public void addSettingCommand(List<ModbusCommand> commands) {
        // Commands are queued in list order; an empty list adds nothing.
        for (ModbusCommand command : commands) {
            ((ModbusRtuPollingHandler) basePollingHandler).addSettingCommand(command);
        }
    }
    
    public boolean isSettingCommandQueueEmpty() {
        return ((ModbusRtuPollingHandler) basePollingHandler).isSettingCommandQueueEmpty();
    }

}
