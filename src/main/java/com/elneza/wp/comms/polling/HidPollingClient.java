/*
 * Polls a HID device through the shared base loop: the base constructor finds or registers the
 * device's buffered data, then this class attaches a HID handler built on that data. Setting
 * commands from outside are queued on that handler, and the base loop has it send them.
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

    /** Constructor **/
    public HidPollingClient(HidChannelBase channel, PollingConfig config) {
        super(channel, config);

        // This has to come after super, because deviceData is only set by the base constructor.
        this.basePollingHandler = new HidPollingHandler(this, channel, deviceData);

    }

    /**
     * Add additional commands for sending
     *
     * @param commands
     *            commands with their values
     */
    public void addSettingCommand(Map<HidDataCommand, String> commands) {
        for (Map.Entry<HidDataCommand, String> entry : commands.entrySet()) {
            ((HidPollingHandler) basePollingHandler).addSettingCommand(entry.getKey(), entry.getValue());
        }
    }

    
    public boolean isSettingCommandQueueEmpty() {
        return ((HidPollingHandler) basePollingHandler).isSettingCommandQueueEmpty();
        
    }

}
