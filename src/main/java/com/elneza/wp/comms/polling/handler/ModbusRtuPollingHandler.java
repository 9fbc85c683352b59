/*
 * Runs one Modbus RTU polling cycle for a device. It reconnects when needed, sends queued write
 * commands, and reads config registers only when they are not yet known to be current. It then
 * always reads the data registers. sendCommand turns each command ID into a profile, sends it to
 * the device's slave ID and parses the reply into DeviceData. sendSetCommand writes one command
 * and publishes a log record of the reply. The readParamOK flag, shared across cycles, decides
 * whether config reads are repeated.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.channel.ChannelBase;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.spec.modbus.ModbusProtocol;
import com.elneza.wp.comms.spec.modbus.ModbusProtocolProvider;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.handler.ModbusCommandHandler;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.modbus.util.ModbusRtuSendUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusRtuPollingHandler extends BasePollingHandler {

    private ModbusProtocol protocol;
    private ModbusCommandHandler commandHandler = ModbusCommandHandler.getInstance();
    /**
     * Cleared by reconnects, by queued writes and by any failed config read, so config commands
     * repeat until one full pass succeeds.
     */
    private boolean readParamOK = false;
    /**
     * A plain list: the same command can be queued more than once, and each copy is sent in order.
     */
    private List<ModbusCommand> settingCommandQueue = new ArrayList<>();

    public ModbusRtuPollingHandler(Client client, ChannelBase channel, DeviceData deviceData) {
        super(client, channel, deviceData);
        this.protocol = ModbusProtocolProvider.getProtocol(deviceData.getAssetDeviceDao().getProtocolId());
    }

    @Override
    public void sendOneCycleCommands() throws Exception {
        // false until the cycle has run to its end: the Service Tool waits for that before it asks the UPS
        sendOneCycleComamndEnd = false;
        if (!deviceData.isConnected()) {
            if (!channel.reOpen()) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            // Retry 3 times
            boolean isConnected = false;
            // Up to 3 attempts; the first success stops the retries.
            for (int i = 0; i < 3; i++) {
                if (sendCommand(protocol.getConnectCommand())) {
                    isConnected = true;
                    break;
                }
            }
            if (!isConnected) {
                EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
                return;
            }
            EventHandler.communicationRestore(deviceData);
            readParamOK = false;
        }

        // First send setting commands if any
        if (ObjectUtil.isNotEmpty(settingCommandQueue)) {
            Iterator iterator = settingCommandQueue.iterator();
            while (iterator.hasNext()) {
                sendSetCommand((ModbusCommand)iterator.next());
                iterator.remove();
            }
            // After any write the config commands are read again in this same cycle.
            readParamOK = false;
        }
        int succeedCount = 0;
        if (!readParamOK) {
            boolean readConfigCommandFailed = false;
            // A failure does not stop the loop; the remaining config commands are still sent, and
            // readParamOK stays false.
            for (ModbusCommandID commandID : protocol.cloneConfigCommands()) {
                if (!sendCommand(commandID)) {
                    readConfigCommandFailed = true;
                } else {
                    succeedCount ++;
                }
                if (client.isShuttingDown()) {
                    return;
                }
            }
            if (!readConfigCommandFailed) {
                readParamOK = true;
            }
        }
        for (ModbusCommandID commandID : protocol.getDataCommands()) {
            if (sendCommand(commandID)) {
                succeedCount ++;
            }
            if (client.isShuttingDown()) {
                return;
            }
        }
        // A single success from either config or data reads is enough; e.g. with config skipped
        // and 0 data successes the cycle counts as lost.
        if (succeedCount < 1) {
            EventHandler.addLostCountAndCheckCommunicationLost(deviceData);
        } else {
            deviceData.setLostCounter(0);
            DataHandler.onOnePollingCompleted(deviceData);
        }
        sendOneCycleComamndEnd = true;
    }

    /**
     * Returns false for a null reply or any exception; otherwise the parser's result decides
     * success.
     */
    private boolean sendCommand(ModbusCommandID modbusCommandId) {
        try {
            ModbusCommandProfile modbusCommandProfile = ModbusProfileProvider.getProfile(modbusCommandId);
            byte[] replyData = commandHandler.sendRtuReadCommand(deviceData.getAssetDeviceDao().getSlaveId(), channel
                    , modbusCommandProfile);
            if (Objects.isNull(replyData)) {
                return false;
            }
            return ModbusResponseParser.parseResponse(modbusCommandProfile, replyData, deviceData);
        } catch (Exception e) {
            log.debug("sendCommand error {}", e.getMessage());
            return false;
        }
    }

    public void addSettingCommand(ModbusCommand command) {
        settingCommandQueue.add(command);
    }

    public boolean isSettingCommandQueueEmpty() {
        return CollectionUtil.isEmpty(settingCommandQueue);
    }

    /**
     * Errors are only logged; the caller still removes the command from the queue.
     */
    private void sendSetCommand(ModbusCommand command) {
        try {
            byte[] data = ModbusRtuSendUtils.getCommand(deviceData.getAssetDeviceDao().getSlaveId(), command);
            if (Objects.isNull(data)) {
                return;
            }
            channel.performWrite(data, data.length, true);
            // Only 8 bytes are kept and the read's result is not checked; the raw bytes are
            // decoded as UTF-8 text for the log record.
            byte[] replyData = new byte[8];
            channel.performRead(replyData, 1000);

            ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
            controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
            controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
            controlCmdLogDao.setCommandName(command.getName());
            controlCmdLogDao.setParameter(String.valueOf(command.getValue()));
            controlCmdLogDao.setResponse(new String(replyData, StandardCharsets.UTF_8));
            // Published as a Spring application event, so any listener for ControlCmdLogDao
            // receives it.
            SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
            log.info("send command: {}", JsonUtils.objectToJsonString(controlCmdLogDao));
        } catch (Exception e) {
            log.error("sendSetCommand error {}", e.getMessage());
        }
    }


}
