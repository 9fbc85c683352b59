/*
 * Sends Q-protocol text commands over a ChannelBase and hands the raw replies to the parser
 * registered for each command. A caller first calls sendCommand, which writes the command name,
 * any argument and a closing carriage return, then reads the reply into a buffer sized by the
 * profile. The caller then passes that buffer with the same profile to parseCommand, which picks a
 * parser by the profile's id. Send failures are logged, never thrown.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParser;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParserProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class QProtocolCommandHandler extends CommandHandler {

    public QProtocolCommandHandler(ChannelBase channel) {
        super(channel);
    }

    /**
     * send command base on the command profile, finally return upsData requested
     *
     * @param commandProfile the command profile requested
     * @return the command upsData in byte[]
     */
    @Override
    public byte[] sendCommand(CommandProfile commandProfile) {
        // Passes an empty argument, so the bytes written are just the command name and the
        // carriage return; for example Q1 becomes "Q1\r".
        return sendCommand(commandProfile, "");
    }

    /**
     * send command base on the command profile, finally return upsData requested
     *
     * @param commandProfile the command profile requested, param is the Argument of the current command
     * @return the command upsData in byte[]
     */
    @Override
    public byte[] sendCommand(CommandProfile commandProfile, String param) {
        byte[] replyData = new byte[0];
        String command = commandProfile.getName() + param + "\r";
        try {
            channel.performWrite(command.getBytes(StandardCharsets.UTF_8), commandProfile.getReplyMinLength(), false);
            // The buffer always has the profile's maximum reply length, and any bytes the read
            // leaves unfilled stay zero. If the write throws, the empty array created above is
            // returned instead.
            replyData = new byte[commandProfile.getReplyMaxLength()];
            channel.performRead(replyData, commandProfile.getTimeout());
        } catch (Exception e) {
            log.error(e.toString());
        }
        return replyData;
    }

    /**
     * parser command base on the command profile and device model, push the upsData parsed into the map
     *
     * @param profile    the requested command profile
     * @param replyData  the raw data returned by sendCommand function
     * @param deviceData the java bean of assetDeviceDao or deviceModelDao info, and the map should include the upsData returned
     * @return true if parsed successfully, false otherwise
     */
    @Override
    public boolean parseCommand(CommandProfile profile, byte[] replyData, DeviceData deviceData) {

        CommandParser commandParser = CommandParserProvider.getCommandParser(profile.getId());
        // With no parser registered for this id, the reply is reported as not parsed instead of
        // throwing.
        if (commandParser == null) {
            log.info("CommandParser null, parseCommand error");
            return false;
        }
        return commandParser.parse(replyData, profile, deviceData);
    }
}
