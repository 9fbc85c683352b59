/*
 * Singleton that performs one read cycle over a channel: it turns a ModbusCommandProfile into an
 * RTU request frame, writes it, and reads a reply sized by the profile.
 */
package com.elneza.wp.comms.spec.modbus.command.handler;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusCommandHandler {
    private static ModbusCommandHandler instance = new ModbusCommandHandler();

    private ModbusCommandHandler() {
    }

    public static ModbusCommandHandler getInstance() {
        return instance;
    }


    /**
     * Sends an RTU read command built from the profile and returns the raw reply,
     * or null when no command could be built.
     */
    public byte[] sendRtuReadCommand(int slaveId, ChannelBase channel, ModbusCommandProfile modbusCommandProfile)
            throws ConnectionException, PacketException {
        // readCount goes into the command's value field, because this four-int constructor stores
        // its last argument there.
        ModbusCommand command = new ModbusCommand(modbusCommandProfile.getId().name(), modbusCommandProfile.getFunCode(), modbusCommandProfile.getAddress(),
                modbusCommandProfile.getReadCount());
        byte[] commandData = ModbusRtuSendUtils.getCommand(slaveId, command);
        byte[] replyData;
        if (commandData != null) {
            channel.performWrite(commandData, commandData.length, true);
            // The buffer length comes from getReplyLength, so it follows the profile's type; for
            // readCount 2 and type 2 it is 2*2+5=9 bytes.
            replyData = new byte[modbusCommandProfile.getReplyLength()];
            channel.performRead(replyData,1000);
            return replyData;
        }
        return null;
    }
}
