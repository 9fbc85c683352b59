/*
 * Variant of the Q-protocol handler for a USB channel. It sends and reads commands the same way,
 * but passes the reply's maximum length instead of the minimum as the write call's second
 * argument. On failure it logs the command name and argument along with the exception.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UsbQProtocolCommandHandler extends QProtocolCommandHandler {

    public UsbQProtocolCommandHandler(ChannelBase channel) {
        super(channel);
    }

    @Override
    public byte[] sendCommand(CommandProfile commandProfile) {
        return sendCommand(commandProfile, "");
    }

    @Override
    public byte[] sendCommand(CommandProfile commandProfile, String param) {
        byte[] replyData = new byte[0];
        String command = commandProfile.getName() + param + "\r";
        try {
            // As in the parent, a failed write returns the empty array and a failed read returns
            // the allocated buffer.
            channel.performWrite(command.getBytes(StandardCharsets.UTF_8), commandProfile.getReplyMaxLength(), false);
            replyData = new byte[commandProfile.getReplyMaxLength()];
            channel.performRead(replyData, commandProfile.getTimeout());
        } catch (Exception e) {
            log.error("Failed to sendCommand: {} with param: {}", commandProfile.getName(), param, e);
        }
        return replyData;
    }
}
