/*
 * Opens the serial port as a Modbus channel, writes one single-register request, waits briefly for
 * a reply and disconnects again. Failures are logged and not thrown, so callers get no result.
 */
package monitor1;

import java.util.Objects;

import com.digitalpetri.modbus.FunctionCode;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.channel.SerialConfig;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

/**
 * Switches a UPS on a serial port from Modbus RTU to the Q protocol before a single-port search.
 * The request is the setting write of test.ModbusRTUTest: slave 1, 19200 baud, write single
 * register 703 with 600.
 */
public class ProtocolSwitchTools {

    public static final int BAUDRATE = 19200;
    public static final int SLAVE = 1;
    public static final int REGISTER = 703;
    public static final int VALUE = 600;

    private ProtocolSwitchTools() {
    }

    public static void ModbusToQ(String comPort) {
        SerialConfig config = new SerialConfig(comPort, BAUDRATE, ConnectionType.modbusSerial.name(), false);
        SerialChannel serialChannel = new SerialChannel(config);
        try {
            serialChannel.performConnect();
            ModbusCommand command = new ModbusCommand("set command", FunctionCode.WriteSingleRegister.getCode(), REGISTER, VALUE);
            byte[] commandData = ModbusRtuSendUtils.getCommand(SLAVE, command);
            // When no request can be built, the method returns without logging.
            if (Objects.isNull(commandData)) {
                return;
            }
            serialChannel.performWrite(commandData, commandData.length, true);
            byte[] replyData = new byte[8];
            // The reply is read with a 1000 ms timeout and its content is not examined; eight
            // bytes is the length of an RTU write-single-register answer.
            serialChannel.performRead(replyData, 1000);
            LogInfo.log(Tools.getCurrentTime() + "  Modbus to Q on " + comPort);
        } catch (Exception e) {
            LogInfo.log(Tools.getCurrentTime() + "  Modbus to Q failed on " + comPort + ": " + e);
        } finally {
            // Also runs after the early return, which frees the port for the search that follows.
            serialChannel.performDisconnect();
        }
    }
}
