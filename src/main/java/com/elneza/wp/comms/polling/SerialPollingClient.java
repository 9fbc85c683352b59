/*
 * A Q-protocol polling client for a device on a plain serial port or on USB-serial. The
 * constructor picks QProtocolSerialPollingHandler when the device's connection type is serial and
 * QProtocolUsbSerialPollingHandler otherwise. The setting-command methods pass requests on to that
 * handler. Each method chooses the cast from the connection type of the DeviceData it is given, so
 * callers must pass data with the same connection type as this client's device, or the cast fails
 * with ClassCastException.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.QProtocolSerialPollingHandler;
import com.elneza.wp.comms.polling.handler.QProtocolUsbSerialPollingHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SerialPollingClient extends BasePollingClient {
    public SerialPollingClient(ChannelBase channel, PollingConfig config) {
        super(channel, config);

        log.debug("SerialPollingClient startup");
        // deviceData is the field set by the superclass constructor, which has already run here.
        if (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType()) == ConnectionType.serial) {
            log.debug("QProtocolPollingHandler startup");
            this.basePollingHandler = new QProtocolSerialPollingHandler(this,channel, deviceData);
        }
        else {
            log.debug("QProtocolUsbSerialPollingHandler startup");
            this.basePollingHandler = new QProtocolUsbSerialPollingHandler(this, channel, deviceData);
        }
    }

    /**
     * Commands are queued one entry at a time in the map's iteration order, and an empty map
     * queues nothing.
     */
    public void addSettingCommand(DeviceData deviceData, Map<CommandID, String> commands) {
        for (Map.Entry<CommandID, String> entry : commands.entrySet()) {
            if (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType()) == ConnectionType.serial) {
                ((QProtocolSerialPollingHandler)this.basePollingHandler).addSettingCommand(entry.getKey(), entry.getValue());
            }
            else {
                ((QProtocolUsbSerialPollingHandler)this.basePollingHandler).addSettingCommand(entry.getKey(), entry.getValue());
            }
        }
    }

    public void addSettingCommand(DeviceData deviceData, CommandID commandID, String param) {
        if (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType()) == ConnectionType.serial) {
            ((QProtocolSerialPollingHandler)this.basePollingHandler).addSettingCommand(commandID, param);
        }
        else {
            ((QProtocolUsbSerialPollingHandler)this.basePollingHandler).addSettingCommand(commandID, param);
        }
    }

    /**
     * Reports on the queue of the handler chosen at construction, picked by the connection type of
     * the DeviceData passed in.
     */
    public boolean isSettingCommandQueueEmpty(DeviceData deviceData) {
        if (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType()) == ConnectionType.serial) {
            return ((QProtocolSerialPollingHandler)this.basePollingHandler).isSettingCommandQueueEmpty();
        }
        else {
            return ((QProtocolUsbSerialPollingHandler)this.basePollingHandler).isSettingCommandQueueEmpty();
        }
    }
}
