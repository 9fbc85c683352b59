/*
 * Serves several Modbus RTU devices over one channel. Adding and removing devices, the presence
 * check and each polling cycle are all passed to one handler kept in this class's own field.
 */
package com.elneza.wp.comms.polling;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.polling.config.PollingConfig;
import com.elneza.wp.comms.polling.handler.ModbusNewRtuPollingHandler;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusNewRtuPollingClient extends MultiDevicePollingClient {

    private ModbusNewRtuPollingHandler handler;
    
    /** Constructor **/
    public ModbusNewRtuPollingClient(ChannelBase channel, PollingConfig config) {
        super(channel, config);

        this.handler = new ModbusNewRtuPollingHandler(this, channel);

    }
    
    /**
     * The device set lives only in the handler; this client keeps no device list of its own.
     */
    public void addDevice(AssetDeviceDao assetDeviceDao) {
        handler.addDevice(assetDeviceDao);
    }
    
    public void removeDevice(AssetDeviceDao assetDeviceDao) {
        handler.removeDevice(assetDeviceDao);
    }
    
    public boolean hasDevice() {
        return handler.hasDevice();
    }

    @Override
    public void sendOneCycleCommands() throws Exception {
        // One call covers a full cycle, and any exception goes straight back to the caller.
        handler.sendOneCycleCommands();

    }

}
