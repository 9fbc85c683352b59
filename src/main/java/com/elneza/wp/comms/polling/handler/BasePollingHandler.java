/*
 * Base for polling handlers that stores the client, channel and device data given at construction,
 * plus a flag read through getSendOneCycleComamndEndOrNot; the fields are protected, so subclasses
 * use them directly.
 */
package com.elneza.wp.comms.polling.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;

import lombok.Data;

@Data
public abstract class BasePollingHandler implements  PollingHandler {
    protected Client client;

    protected ChannelBase channel;

    protected DeviceData deviceData;

    /**
     * Starts false and is never set in this class, so only subclasses or the Lombok setter change
     * it.
     */
    protected boolean sendOneCycleComamndEnd = false;

    public BasePollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
        this.client  = client;
        this.channel = channel;
        this.deviceData = deviceData;
    }


    public boolean getSendOneCycleComamndEndOrNot() {
        return this.sendOneCycleComamndEnd;
    }
}
