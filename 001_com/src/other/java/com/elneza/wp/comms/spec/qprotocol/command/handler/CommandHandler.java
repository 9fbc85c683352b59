/*
 * Base for handlers that talk over one ChannelBase. The sendCommand overloads send a raw string or
 * a profile command, optionally with a parameter, and return the reply bytes, which parseCommand
 * then applies to DeviceData.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

public abstract class CommandHandler {

    protected ChannelBase channel;

    public CommandHandler(ChannelBase channelBase) {
        this.channel = channelBase;
    }

    public abstract byte[] sendCommand(String command);

    public abstract byte[] sendCommand(CommandProfile commandProfile);

    public abstract byte[] sendCommand(CommandProfile commandProfile,String param);


    public abstract boolean parseCommand(CommandProfile profile, byte[] replyData, DeviceData deviceData);
}
