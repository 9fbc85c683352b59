/*
 * Sends Q-protocol text commands over a ChannelBase and hands the raw replies to the parser
 * registered for each command. A caller first calls sendCommand, which writes the command name,
 * any argument and a closing carriage return, then reads the reply into a buffer sized by the
 * profile. The caller then passes that buffer with the same profile to parseCommand, which picks a
 * parser by the profile's id. Send failures are logged, never thrown.
 */
package com.elneza.wp.comms.spec.qprotocol.command.handler;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParser;
import com.elneza.wp.comms.spec.qprotocol.command.parser.CommandParserProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

import monitor1.Tools;

@Slf4j
public class QProtocolCommandHandler extends CommandHandler {

    /**
     * State of the last log export (SAQL, SAFTQALL, SAETQALL), shared by all handlers and read by
     * the desktop tool; initialLargeCommand resets it at the start of each export.
     */
    public static boolean largeCommandEnd;
    public static boolean largeCommandNotSupport;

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
        if (isLargeCommand(commandProfile.getName())) {
            return sendLargeCommand(commandProfile, command);
        }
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

    private static boolean isLargeCommand(String name) {
        return "SAQL".equals(name) || "SAFTQALL".equals(name) || "SAETQALL".equals(name);
    }

    /**
     * Log commands reply in chunks of up to 1024 bytes, read until an empty chunk or a rejection
     * (at most 100 reads). The joined text goes to EventsLog.txt or FaultsLog.txt; the last chunk
     * is returned.
     */
    private byte[] sendLargeCommand(CommandProfile commandProfile, String command) {
        initialLargeCommand();
        byte[] replyData = new byte[1024];
        StringBuilder replyAllStr = new StringBuilder();
        try {
            channel.performWrite(command.getBytes(StandardCharsets.UTF_8), command.length(), false);
            for (int i = 0; i < 100; i++) {
                ((SerialChannel) channel).resetReadBuffer();
                Arrays.fill(replyData, (byte) 0);
                channel.performRead(replyData, commandProfile.getTimeout());
                String replyStr = StrUtils.byteToStr(replyData);
                replyAllStr.append(replyStr);
                if (replyStr.contains("NAK") || isLargeCommandEcho(replyStr)) {
                    largeCommandNotSupport = true;
                    break;
                }
                if (replyStr.length() == 0 || replyData[0] == 0) {
                    break;
                }
            }
        } catch (Exception e) {
            log.error(e.toString());
        }
        if ("SAFTQALL".equals(commandProfile.getName())) {
            Tools.writeTxt("FaultsLog.txt", replyAllStr.toString());
        } else {
            Tools.writeTxt("EventsLog.txt", replyAllStr.toString());
        }
        largeCommandEnd = true;
        return replyData;
    }

    private static boolean isLargeCommandEcho(String reply) {
        return reply.contains("SAQL") || reply.contains("SAFTQALL") || reply.contains("SAETQALL");
    }

    public static void initialLargeCommand() {
        largeCommandEnd = false;
        largeCommandNotSupport = false;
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
