/*
 * Variant of QProtocolCommandHandler whose profile sends always do one write and one read. The log
 * commands get no chunked handling, so this class writes no log file and leaves the static flags
 * unchanged.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbQProtocolCommandHandler extends  QProtocolCommandHandler{

    private static final Logger log = LoggerFactory.getLogger(UsbQProtocolCommandHandler.class);

    public UsbQProtocolCommandHandler(ChannelBase channel) {
        super(channel);
    }


    @Override
    public byte[] sendCommand(CommandProfile commandProfile) {
        return sendCommand(commandProfile ,"");
    }

    @Override
    public byte[] sendCommand(CommandProfile commandProfile ,String param){

        // Stays empty if the write throws. Once the write succeeds, the caller gets a buffer of
        // the profile's reply max length even if the read fails.
        byte[] replyData = new byte[0];
        String command = commandProfile.getName() + param + "\r";
        try {
            channel.performWrite(command.getBytes(), commandProfile.getReplyMaxLength(),false);
            replyData = new byte[(commandProfile.getReplyMaxLength())];
            this.channel.performRead(replyData, commandProfile.getTimeout());
        } catch (Exception e) {
            log.error(e.toString());
        }

        return replyData;
    }


}
