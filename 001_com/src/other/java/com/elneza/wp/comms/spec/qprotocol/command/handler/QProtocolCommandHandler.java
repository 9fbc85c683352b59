/*
 * Sends commands as text ending in a carriage return and reads back a fixed-size reply buffer.
 * Most profiles take one write and one read. The three log commands SAQL, SAFTQALL and SAETQALL
 * instead read up to 100 chunks and write the joined text to EventsLog.txt or FaultsLog.txt. Two
 * static flags report how that transfer ended. Replies are passed to the parser registered for the
 * profile ID.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParser;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParserProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import monitor1.Tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QProtocolCommandHandler extends CommandHandler {
    private static final Logger log = LoggerFactory.getLogger(QProtocolCommandHandler.class);

    /**
     * Static, so it is shared by every handler instance. It is set true once a log-command
     * transfer finishes, whether it ended normally, was rejected or threw.
     */
    public static boolean largeCommandEnd;
    /**
     * Set when a log-command chunk contains NAK or echoes one of the three log command names;
     * initialLargeCommand clears it.
     */
    public static boolean largeCommandNotSupport;

    public QProtocolCommandHandler(ChannelBase channel) {
        super(channel);
    }


    @Override
    public byte[] sendCommand(CommandProfile commandProfile) {
        return sendCommand(commandProfile,"");
    }

    @Override
    public byte[] sendCommand(CommandProfile commandProfile,String param) {
        String command = commandProfile.getName() + param + "\r";
        // If the write throws, the caller gets this empty array back. If only the read throws, the
        // caller gets the allocated buffer, which may be unfilled.
        byte[] replyData = new byte[0];
        String replyAllStr = "";
        if (!commandProfile.getName().equals("SAQL") && !commandProfile.getName().equals("SAFTQALL") && !commandProfile.getName().equals("SAETQALL")) {
            try {
                channel.performWrite(command.getBytes(), command.length(),false);
                replyData = new byte[(commandProfile.getReplyMaxLength())];
                this.channel.performRead(replyData, commandProfile.getTimeout());
            } catch (Exception e) {
                log.error(e.toString());
            }
        } else {
            // Log commands reply in chunks; read until an empty reply or a rejection
            initialLargeCommand();
            try {
                replyData = new byte[1024];
                channel.performWrite(command.getBytes(), command.length(),false);
                // Reads at most 100 times into the same 1024-byte buffer. The cast below requires
                // a SerialChannel; any other channel throws into the catch, which ends the loop
                // after the write.
                for (int i = 0; i < 100; i++) {
                    ((SerialChannel) channel).resetReadBuffer();
                    this.channel.performRead(replyData,commandProfile.getTimeout());
                    String replyStr = StrUtils.byteToStr(replyData);
                    System.out.println(replyStr);
                    replyAllStr = replyAllStr + replyStr;
                    // A chunk with NAK or the echoed command name marks the command as
                    // unsupported, but that chunk is still appended to the text written to file.
                    if (StrUtils.byteToStr(replyData).contains("NAK") || StrUtils.byteToStr(replyData).contains("SAQL") || StrUtils.byteToStr(replyData).contains("SAFTQALL") || StrUtils.byteToStr(replyData).contains("SAETQALL")) {
                        largeCommandNotSupport = true;
                        break;
                    }
                    // A chunk that decodes to empty text, or whose first byte is zero, ends the
                    // transfer normally.
                    if (replyStr.length() == 0 || replyData[0] == 0) {
                        largeCommandEnd = true;
                        break;
                    }
                }
            } catch (Exception e) {
                log.error(e.toString());
            }
            // The file receives every chunk read, while the method returns only the buffer holding
            // the last chunk.
            if (commandProfile.getName().equals("SAQL") || commandProfile.getName().equals("SAETQALL")) {
                Tools.writeTxt("EventsLog.txt", replyAllStr);
            } else if (commandProfile.getName().equals("SAFTQALL")) {
                Tools.writeTxt("FaultsLog.txt", replyAllStr);
            }
            largeCommandEnd = true;
        }
        return replyData;
    }

    public static void initialLargeCommand(){
        largeCommandEnd = false;
        largeCommandNotSupport = false;
    }

    @Override
    public boolean parseCommand(CommandProfile profile, byte[] replyData, DeviceData deviceData) {
        // Returns false without parsing when no parser is registered for the profile ID; otherwise
        // it returns the parser's own result.
        CommandParser commandParser = CommandParserProvider.getCommandParser(profile.getId());
        if (commandParser==null) return false;
        return commandParser.parse(replyData ,profile,deviceData);
    }

    @Override
    public byte[] sendCommand(String command) {
        command = command + '\r';
        byte[] replyData = new byte[0];
        try {
            channel.performWrite(command.getBytes(), command.length(),false);
            // Raw commands always use a 200-byte reply buffer and a read timeout of 500, whatever
            // the command.
            replyData = new byte[200];
            this.channel.performRead(replyData, 500);
        } catch (Exception e) {
            log.error(e.toString());
        }
        return replyData;
    }


}
