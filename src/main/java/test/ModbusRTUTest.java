package test;

import cn.hutool.core.thread.ThreadUtil;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.PacketException;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.channel.SerialConfig;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.model.DataRow;
import com.elneza.wp.comms.spec.modbus.util.ModbusReceiveUtil;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

import gui.StartUI;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

/**
 * All tests use a fixed port, COM19, and need a device attached to it.
 */
public class ModbusRTUTest {


    void test(){
        int baudRate = 19200;
        SerialConfig config = new SerialConfig("COM19",baudRate,ConnectionType.modbusSerial.name(),false);

        SerialChannel serialChannel = new SerialChannel(config);

        try{
            serialChannel.performConnect();
            // 1 read
            int readCount = 1;
            // The reply is slave address, function code and byte count (3 bytes), then 2 bytes per
            // register, then a 2-byte CRC. For readCount 1 that is 2 + 5 = 7 bytes.
            int replyLen = 2 * readCount + 5;
            int address = 703;
            ModbusCommand command = new ModbusCommand("SALICRU_SETTING", FunctionCode.ReadHoldingRegisters.getCode(), address, readCount);
            byte[] commandData = ModbusRtuSendUtils.getCommand(1, command);
            if (commandData != null) {

                serialChannel.performWrite(commandData, commandData.length, true);
                byte[] replyData = new byte[replyLen];
                serialChannel.performRead(replyData, 1000);
                // A reply that fails validation is only reported and is never parsed.
                if (ModbusResponseParser.isValidRtuReply(replyData)) {
                    // This drops the trailing 2-byte CRC, leaving the address at [0], the function
                    // code at [1] and the byte count at [2]. A 7-byte reply gives a 5-byte
                    // content.
                    int dataLen = replyData.length - 2;
                    byte[] content = new byte[dataLen];
                    System.arraycopy(replyData, 0, content, 0, dataLen);
                    int functionCode = content[1] & 0xff;
                    // Replies to the write function codes 5, 6, 15 and 16 carry no register data,
                    // so the method returns without printing. The finally block still disconnects.
                    if(functionCode==FunctionCode.WriteSingleRegister.getCode() || functionCode==FunctionCode.WriteMultipleRegisters.getCode() || functionCode==FunctionCode.WriteSingleCoil.getCode() || functionCode==FunctionCode.WriteMultipleCoils.getCode()){
                        return;
                    }
                    if (functionCode == FunctionCode.ReadInputRegisters.getCode() || functionCode == FunctionCode.ReadHoldingRegisters.getCode()) {
                        // The register bytes start after the 3-byte header. For one register that
                        // is 2 bytes, which convertData maps starting from the same address that
                        // was requested.
                        byte[] data = new byte[content.length - 3];
                        System.arraycopy(content, 3, data, 0, data.length);
                        ArrayList<DataRow> dataRows = ModbusReceiveUtil.convertData(address, data, true);
                        System.out.println(JsonUtils.objectToJsonString(dataRows));
                    }
                } else {
                    System.out.println("Invaid reply");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // This runs on exceptions and on the early return above, so COM19 is released for the
            // next test.
            serialChannel.performDisconnect();
        }

    }

    void writeSingleRegister(){
        int baudRate = 19200;
        SerialConfig config = new SerialConfig("COM19",baudRate,ConnectionType.modbusSerial.name(),false);

        SerialChannel serialChannel = new SerialChannel(config);

        try{
            serialChannel.performConnect();
            int readCount = 600;
            ModbusCommand command = new ModbusCommand("set command",FunctionCode.WriteSingleRegister.getCode(), 703, readCount);
            byte[] commandData = ModbusRtuSendUtils.getCommand(1, command);
            if(Objects.isNull(commandData)){
                return;
            }


                serialChannel.performWrite(commandData, commandData.length, true);
                byte[] replyData = new byte[8];
                serialChannel.performRead(replyData, 1000);
                for(byte b : replyData){
                    System.out.print(b);
                    System.out.print(" ");
                }
                System.out.println();

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            serialChannel.performDisconnect();
        }

    }

    void testReadInputStatus() throws ConnectionException, PacketException {
        int baudRate = 19200;
        int slave = 1;
        int address = 727;
        int readCount = 1;
        // The byte count follows readCount, for example 9 values give ceil(9/8) = 2, plus 5 = 7.
        int replyLen = (int) Math.ceil((double) readCount / 8) +  5;//读一个byte，bool占一个byte，然后加上地址+功能+长度+crc+low/high 一共6个字节
        SerialConfig config = new SerialConfig("COM19",baudRate, ConnectionType.modbusSerial.name(),false);
        SerialChannel serialChannel = new SerialChannel(config);

        byte[] commandData = ModbusRtuSendUtils.getReadCommand(slave, FunctionCode.ReadDiscreteInputs.getCode(), address, readCount);
        if (commandData != null) {

            serialChannel.performConnect();
            try {
                serialChannel.performWrite(commandData, commandData.length, false);
                byte[] replyData = new byte[replyLen];
                serialChannel.performRead(replyData, 2000);
                System.out.println("receive:");
                for(byte b : replyData){
                    System.out.print(b);
                    System.out.print(" ");
                }
            } finally {
                serialChannel.performDisconnect();
            }
        }
    }
    void testWriteMulti() throws ConnectionException, PacketException {
        // Each pass runs a full connect, read and disconnect cycle, so the port is opened and
        // closed 10 times.
        for(int i =0;i<10;i++){
            testReadInputStatus();
        }
    }

    void testSerialSend() throws ConnectionException {
        SerialConfig config = new SerialConfig("COM19",9600,ConnectionType.modbusSerial.name(),false);
        SerialChannel serialChannel = new SerialChannel(config);
        serialChannel.performConnect();
        try {
            // The frame is sent exactly as written and no reply is read.
            byte[] buf = new byte[]{0x02,0x02,0x00,0x00,0x00,(byte)0x54,0x79,(byte)0xC6};
            serialChannel.performWrite(buf,buf.length,false);

            ThreadUtil.safeSleep(1000L);
        } finally {
            serialChannel.disconnect();
        }
    }

    public static void main(String[] args) {
        StartUI.startComms();
        ModbusRTUTest modbusTest = new ModbusRTUTest();
        modbusTest.test();
    }
}
