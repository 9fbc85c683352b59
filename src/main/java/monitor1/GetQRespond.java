package monitor1;

import java.nio.charset.StandardCharsets;

import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.channel.UsbChannel;
import com.elneza.wp.comms.spec.qprotocol.command.handler.CommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.handler.QProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.handler.UsbQProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import data.UPSConfigData;
import gui.GUITools;

/**
 * Sends one Q-protocol command on the channel of the current device and returns the reply text.
 * Callers suspend polling and wait for the polling cycle to end first.
 */
public class GetQRespond {

    /** reply buffer for a typed-in command */
    private static final int MAX_REPLY = 300;
    private static final int TIMEOUT = 2000;

    private GetQRespond() {
    }

    private static CommandHandler getCommandHandler() {
        ChannelBase channel = UPSConfigData.getHandler().getChannel();
        if (channel instanceof UsbChannel) {
            return new UsbQProtocolCommandHandler(channel);
        }
        return new QProtocolCommandHandler(channel);
    }

    /**
     * The reply up to its carriage return, without the filling zeros; empty when nothing came.
     */
    private static String toReply(byte[] replyData) {
        String reply = new String(replyData, StandardCharsets.ISO_8859_1);
        int end = reply.indexOf('\r');
        if (end >= 0) {
            reply = reply.substring(0, end);
        }
        return reply.replace("\0", "").trim();
    }

    /**
     * Sends the command of the profile and returns the whole reply, for example "(SASV07xxxx".
     */
    public static String QueryQ(CommandID commandID) {
        CommandProfile profile = BrasanexProfileProvider.getProfile(commandID);
        if (profile == null) {
            LogInfo.log(Tools.getCurrentTime() + "  no command profile: " + commandID);
            return "";
        }
        String reply = toReply(getCommandHandler().sendCommand(profile));
        LogInfo.log(Tools.getCurrentTime() + "  send: " + profile.getName() + " receive: " + reply);
        return reply;
    }

    /**
     * The value of the reply: the reply without "(" and without the echo the profile starts
     * with.
     */
    private static String queryValue(CommandID commandID) {
        String reply = QueryQ(commandID);
        if (reply.startsWith("(")) {
            reply = reply.substring(1);
        }
        CommandProfile profile = BrasanexProfileProvider.getProfile(commandID);
        String startWith = profile == null ? null : profile.getStartWith();
        if (startWith != null && !startWith.isEmpty()) {
            if (startWith.startsWith("(")) {
                startWith = startWith.substring(1);
            }
            if (reply.startsWith(startWith)) {
                reply = reply.substring(startWith.length());
            }
        }
        return reply.trim();
    }

    /**
     * The value of the reply as an integer text, or the error prompt when it is no integer.
     */
    public static String QueryQToInt(CommandID commandID) {
        String value = queryValue(commandID);
        try {
            return String.valueOf(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return GUITools.getResourceMsg("prompterror");
        }
    }

    /**
     * The calibration value read back, or the error prompt when the UPS did not answer.
     */
    public static String QueryCalibrationVolt(CommandID commandID) {
        String value = queryValue(commandID);
        if (value.isEmpty() || value.startsWith("NAK")) {
            return GUITools.getResourceMsg("prompterror");
        }
        return value;
    }

    /**
     * The charger status read back, as text.
     */
    public static String QueryCalibrationChargerStatus(CommandID commandID) {
        String value = queryValue(commandID);
        try {
            return Tools.transferChargerStatusCalibration(String.valueOf(Integer.parseInt(value)));
        } catch (NumberFormatException e) {
            return GUITools.getResourceMsg("prompterror");
        }
    }

    /**
     * Sends a typed-in command and returns the reply text.
     */
    public static String SendQCommand(String qCommand) {
        CommandProfile profile = new CommandProfile();
        profile.setName(qCommand);
        profile.setReplyMinLength(1);
        profile.setReplyMaxLength(MAX_REPLY);
        profile.setTimeout(TIMEOUT);
        String reply = toReply(getCommandHandler().sendCommand(profile));
        LogInfo.log(Tools.getCurrentTime() + "  send: " + qCommand + " receive: " + reply);
        return reply;
    }
}
