/*
 * Abstract base for command handlers that share one channel, given at construction: subclasses
 * send command profiles, optionally with a string parameter, and parse the reply bytes into device
 * data.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

public abstract class CommandHandler {
    protected ChannelBase channel;

    public CommandHandler(ChannelBase channel) {
        this.channel = channel;
    }

    public abstract byte[] sendCommand(CommandProfile commandProfile);

    /**
     * Same as the single-argument send, but with an extra string parameter whose use is up to each
     * subclass.
     */
    public abstract byte[] sendCommand(CommandProfile commandProfile, String param);

    public abstract boolean parseCommand(CommandProfile commandProfile, byte[] replyData, DeviceData deviceData);
}
