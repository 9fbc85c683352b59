/*
 * Sends Modbus RTU read commands over a channel and pulls the data bytes out of the reply.
 * sendReadRequest builds the frame, writes it, then reads into a buffer sized by the request's
 * expected reply length. getResponseData then validates that reply and copies out its payload.
 */
package com.elneza.wp.comms.spec.modbus.master;

import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.request.ModbusReadRequest;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

public class ModbusMasterRtu {

    private ChannelBase channel;

    public ModbusMasterRtu(ChannelBase channel) {
        this.channel = channel;
    }

    public byte[] sendReadRequest(int slaveId, ModbusReadRequest request) throws ConnectionException, PacketException {

        // 构造请求报文
        var commandData = ModbusRtuSendUtils.getReadCommand(slaveId, request.getFunCode(), request.getAddress(), request.getReadCount());

        // 发送请求
        if (commandData != null) {
            channel.performWrite(commandData, commandData.length, true);

            // 读取响应
            var replyData = new byte[request.getReplyLength()];
            // The buffer size comes from getReplyLength, e.g. 10 holding registers give 10 * 2 + 5
            // = 25 bytes.
            channel.performRead(replyData, 2000);

            // 返回响应数据
            return replyData;
        }

        return null;
    }

    public byte[] getResponseData(byte[] replyData) {

        if (!ModbusResponseParser.isValidRtuReply(replyData)) {
            return null;
        }

        // Byte 2 holds the byte count, and masking with 0xFF keeps counts above 127 positive. The
        // payload starts at offset 3, after the slave id, function code and count.
        byte[] data = new byte[replyData[2] & 0xFF];
        System.arraycopy(replyData, 3, data, 0, data.length);
        return data;
    }
}
