/*
 * Runs one polling cycle for a set of Modbus TCP devices from a single shared instance.
 * sendOneCycleCommands decides for each device whether it is due and hands the work to the shared
 * executor. There, sendOneDevice either connects and sends the connect command or runs
 * sendQueryCommands. Every read goes through readReadHoldingRegisters, whose completion callback
 * parses the registers, updates the lost counter and maintains the one-time queue and removal list
 * in the device's ModbusParameters. Those per-device parameters are the state shared by the cycle
 * loop, the executor tasks and the callbacks.
 */
package com.elneza.wp.comms.polling.handler;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.digitalpetri.modbus.FunctionCode;
import com.digitalpetri.modbus.master.ModbusTcpMaster;
import com.digitalpetri.modbus.requests.ReadHoldingRegistersRequest;
import com.digitalpetri.modbus.requests.WriteMultipleRegistersRequest;
import com.digitalpetri.modbus.requests.WriteSingleRegisterRequest;
import com.digitalpetri.modbus.responses.ReadHoldingRegistersResponse;
import com.digitalpetri.modbus.responses.WriteMultipleRegistersResponse;
import com.digitalpetri.modbus.responses.WriteSingleRegisterResponse;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.comms.Comms;
import com.elneza.wp.comms.spec.modbus.ModbusProtocol;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.modbus.model.DataRow;
import com.elneza.wp.comms.spec.modbus.model.ModbusParameters;
import com.elneza.wp.comms.spec.modbus.util.ModbusDataConvertUtils;
import com.elneza.wp.comms.spec.modbus.util.ModbusReceiveUtil;

import io.netty.buffer.ByteBuf;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ThreadLocalRandom;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ModbusTcpPollingHandler {
    private static ModbusTcpPollingHandler instance = new ModbusTcpPollingHandler();

    private ModbusTcpPollingHandler() {
    }

    public static ModbusTcpPollingHandler getInstance() {
        return instance;
    }

    /**
     * pollingInterval is in seconds. Each device that is due gets one task on the shared executor,
     * so this method returns without waiting for any I/O.
     */
    public void sendOneCycleCommands(Map<String, ModbusTcpMaster> modbusTcpMasterMap, Map<String, DeviceData> deviceDataMap, Map<String, ModbusProtocol> protocolMap, Map<String, ModbusParameters> parametersMap, int pollingInterval) {
        long intervalMs = pollingInterval * 1000L;

        for (DeviceData deviceData : deviceDataMap.values()) {
            AssetDeviceDao deviceDao = deviceData.getAssetDeviceDao();
            ModbusParameters parameters = parametersMap.get(deviceDao.getId());
            if (parameters == null) {
                continue;
            }

            long devicePollingIntervalMs = intervalMs;
            // While accelerated polling is active, the shorter interval wins: 10 s normal and 2 s
            // accelerated gives 2000 ms. Once the end time has passed, it is cleared so later
            // cycles skip this check.
            if (Objects.nonNull(parameters.getEndTimeOfAcceleratedPolling())) {
                if (System.currentTimeMillis() < parameters.getEndTimeOfAcceleratedPolling()) {
                    devicePollingIntervalMs = Math.min(intervalMs, parameters.getAcceleratedInterval() * 1000L);
                } else {
                    parameters.setEndTimeOfAcceleratedPolling(null);
                }
            }

            // A pending setting command makes a device due whatever the interval. On its first
            // cycle a device is always sent, and its last query time is pushed back by a random
            // part of the interval. With 10000 ms and a random 0.3 it becomes now minus 3000, so
            // the next round comes 7000 ms later and devices spread out instead of firing
            // together.
            if (parameters.getLastQueryTime() != null) {
                // 未到轮询间隔且没有待发送的设置命令时，跳过本轮
                if (System.currentTimeMillis() - parameters.getLastQueryTime() < devicePollingIntervalMs
                        && CollectionUtil.isEmpty(parameters.getSettingCommandQueue())) {
                    continue;
                }
                // Stamping here, before the task runs, measures the interval from dispatch rather
                // than from completion.
                parameters.setLastQueryTime(System.currentTimeMillis());
            } else {
                // 第一次轮询，增加随机时间，避免所有设备同时发送
                parameters.setLastQueryTime(System.currentTimeMillis() - (long) (devicePollingIntervalMs * ThreadLocalRandom.current().nextDouble()));
            }

            // The master and protocol are looked up when the task runs, and any exception is
            // logged with the device alias.
            Comms.getInstance().sharedExecutor().execute(() -> {
                try {
                    ModbusTcpMaster master = modbusTcpMasterMap.get(deviceDao.getId());
                    ModbusProtocol protocol = protocolMap.get(deviceDao.getId());

                    sendOneDevice(master, deviceData, protocol, parameters);
                } catch (Exception e) {
                    log.error("{} sendOneCycleCommands error.", deviceData.getAssetDeviceDao().getAlias(), e);
                }
            });
        }
    }

    /**
     * A device not marked connected gets a connect and then the protocol's connect command. A good
     * reply to that command takes the restore branch in readReadHoldingRegisters. Connected
     * devices get the full query sequence instead.
     */
    private void sendOneDevice(ModbusTcpMaster master, DeviceData deviceData, ModbusProtocol protocol, ModbusParameters parameters) {
        if (!deviceData.isConnected()) {
            try {
                // 尝试连接
                master.connect();
                // 发送connection PDU
                readReadHoldingRegisters(protocol.getConnectCommand(), master, deviceData, parameters, protocol);
            } catch (Exception e) {
                log.debug("{} send connection pdu error.", deviceData.getAssetDeviceDao().getAlias(), e);
            }
        } else {
            // 发送query命令
            sendQueryCommands(master, deviceData, parameters, protocol);
        }
    }


    /**
     * Returns true only when a response arrived and the parser accepted it. A null response or any
     * exception gives false, which the caller counts toward a lost connection.
     */
    public boolean parseReadHoldingRegistersResponse(ReadHoldingRegistersResponse response, DeviceData deviceData, ModbusCommandProfile commandProfile) {
        boolean result = false;
        if (response != null) {
            ByteBuf buf = response.getRegisters();

            try {
                int length = buf.readableBytes();
                byte[] replyData = new byte[length];
                // Copies from index 0 into an array sized to the readable bytes, without moving
                // the reader index.
                buf.getBytes(0, replyData);

                ArrayList<DataRow> dataRows = ModbusReceiveUtil.convertData(commandProfile.getAddress(), replyData, true);
                result = ModbusResponseParser.handleReceiveData(commandProfile, dataRows, deviceData);
            } catch (Exception e) {
                log.debug("{} precess command {} response error.", deviceData.getAssetDeviceDao().getAlias(), commandProfile.getId().name(), e);
            }
            // The response holds a reference-counted buffer. It is released on both the success
            // and the exception path, after the bytes have been copied out.
            ReferenceCountUtil.release(response);
        } else {
            // 命令没有响应
            log.debug("{} receive null on command {}", deviceData.getAssetDeviceDao().getAlias(), commandProfile.getId().name());
        }

        return result;
    }

    /**
     * Sends one read request for the address and count of the command's profile, then blocks until
     * the request completes.
     */
    private void readReadHoldingRegisters(ModbusCommandID modbusCommandId, ModbusTcpMaster master, DeviceData deviceData, ModbusParameters parameters, ModbusProtocol protocol) {
        ModbusCommandProfile modbusCommandProfile = ModbusProfileProvider.getProfile(modbusCommandId);
        try {
            // The trailing 1 is the unit ID sent with every request.
            CompletableFuture<ReadHoldingRegistersResponse> future = master.sendRequest(new ReadHoldingRegistersRequest(modbusCommandProfile.getAddress(), modbusCommandProfile.getReadCount()), 1);
            // The callback runs even when the request failed. The null response then makes the
            // parse return false, so failures still reach the lost-count branch.
            future.whenCompleteAsync((response, ex1) -> {
                if (Objects.nonNull(ex1)) {
                    log.debug("modbusCommandId: {} readReadHoldingRegisters error: {}", modbusCommandId.name(), ex1.getMessage());
                }
                boolean result = parseReadHoldingRegistersResponse(response, deviceData, modbusCommandProfile);
                if (result) {
                    // A good reply to a one-time command only records it for removal;
                    // sendQueryCommands drops it from the queue at its next start. SETTING is
                    // recorded the same way once it has been read back.
                    deviceData.setLostCounter(0);
                    // 1.已读到的一次性命令加入待删除列表
                    if (parameters.getQueryOnceCommandQueue().contains(modbusCommandId)) {
                        parameters.getCommandToBeRemovedFromOnceQueue().add(modbusCommandId);
                    }
                    if (!deviceData.isConnected()) {
                        EventHandler.communicationRestore(deviceData);
                        // On the first good reply after a loss, the device is restored and the
                        // config commands are queued for a one-time read. A last query time of 0
                        // makes the device due on the very next cycle.
                        parameters.getQueryOnceCommandQueue().addAll(protocol.cloneConfigCommands());
                        // 触发立即发送一次性命令
                        parameters.setLastQueryTime(0L);
                    }
                    // 2.最后一条数据命令完成，一轮轮询结束
                    if (protocol.getDataCommands().getLast().equals(modbusCommandId)) {
                        // A good reply to the last data command ends a full polling round. Any
                        // failed read instead goes to the lost-count check with 15.
                        DataHandler.onOnePollingCompleted(deviceData);
                    }
                } else {
                    // 3.通讯失败计数，检查是否通讯中断
                    EventHandler.addLostCountAndCheckCommunicationLost(deviceData, 15);
                }
            }, Comms.getInstance().sharedExecutor());
            // join waits for the request, not for the callback stage. The callback may therefore
            // still be running when the next request is sent, though requests to one device still
            // go out one at a time.
            future.join();
        } catch (CompletionException ex) {
            log.debug("readReadHoldingRegisters error: {}", ex.getMessage());
        } catch (Exception e) {
            log.error("readReadHoldingRegisters error: {}", e.getMessage());
        }
    }

    /**
     * Chooses the request by function code. A single-register write sends the value directly, and
     * a multiple-register write splits the int across exactly two registers. Other codes send
     * nothing. Each outcome is published as a Spring application event holding the echoed value or
     * quantity, or the exception message on failure.
     */
    private void sendSetCommand(ModbusCommand command, ModbusTcpMaster master, DeviceData deviceData) {
        try {
            if (command.getFunCode() == FunctionCode.WriteSingleRegister.getCode()) {
                CompletableFuture<WriteSingleRegisterResponse> future = master.sendRequest(new WriteSingleRegisterRequest(command.getAddress(), command.getValue()), 1);
                future.whenCompleteAsync((response, ex) -> {
                    ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
                    controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
                    controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
                    controlCmdLogDao.setCommandName(command.getName());
                    controlCmdLogDao.setParameter(String.valueOf(command.getValue()));
                    controlCmdLogDao.setResponse(response == null ? ex.getMessage() : String.valueOf(response.getValue()));
                    SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
                    log.info("FunctionCode.WriteSingleRegister send command: {}", JsonUtils.objectToJsonString(controlCmdLogDao));
                }, Comms.getInstance().sharedExecutor());
                future.join();
            } else if (command.getFunCode() == FunctionCode.WriteMultipleRegisters.getCode()) {
                byte[] values = ModbusDataConvertUtils.convertIntToBytesForTwoRegisters(command.getValue());
                CompletableFuture<WriteMultipleRegistersResponse> future = master.sendRequest(new WriteMultipleRegistersRequest(command.getAddress(), 2, values), 1);

                future.whenCompleteAsync((response, ex) -> {
                    ControlCmdLogDao controlCmdLogDao = new ControlCmdLogDao();
                    controlCmdLogDao.setDeviceId(deviceData.getAssetDeviceDao().getId());
                    controlCmdLogDao.setConnectType(deviceData.getAssetDeviceDao().getConnectType());
                    controlCmdLogDao.setCommandName(command.getName());
                    controlCmdLogDao.setParameter(String.valueOf(command.getValue()));
                    controlCmdLogDao.setResponse(response == null ? ex.getMessage() : String.valueOf(response.getQuantity()));
                    SpringUtil.getApplicationContext().publishEvent(controlCmdLogDao);
                    log.info("FunctionCode.WriteMultipleRegisters send command: {}", JsonUtils.objectToJsonString(controlCmdLogDao));
                }, Comms.getInstance().sharedExecutor());
                future.join();
            }
        } catch (Exception e) {
            // Errors from either write, including a failed join, are only logged here.
            log.error("writeSingleRegister error {}", e.getMessage());
        }
    }


    /**
     * Order per call: pending writes, then removal of one-time commands already answered, then the
     * one-time reads, then every data command in protocol order.
     */
    private void sendQueryCommands(ModbusTcpMaster master, DeviceData deviceData, ModbusParameters parameters, ModbusProtocol protocol) {
        //发送需要设置的命令
        if (CollectionUtils.isNotEmpty(parameters.getSettingCommandQueue())) {
            // After all writes, the protocol's setting command ID is queued for a one-time read so
            // the written values are read back in this same call.
            Iterator<ModbusCommand> iterator = parameters.getSettingCommandQueue().iterator();
            while (iterator.hasNext()) {
                ModbusCommand command = iterator.next();
                sendSetCommand(command, master, deviceData);
                // The command is dropped after its write attempt whatever the outcome, so a failed
                // write is not retried.
                parameters.getSettingCommandQueue().remove(command);
            }
            //设置完成后，把设置命令加入一次性命令队列以回读
            parameters.getQueryOnceCommandQueue().add(protocol.getSettingCommandId());
        }

        //从一次性命令队列中移除已读到的命令
        if (CollectionUtils.isNotEmpty(parameters.getCommandToBeRemovedFromOnceQueue())) {
            try {
                // Commands recorded by the callbacks leave the one-time queue and the list is
                // cleared. If this fails, the queue contents are only logged.
                if (CollectionUtils.isNotEmpty(parameters.getCommandToBeRemovedFromOnceQueue())) {
                    // 根据ID删除元素
                    parameters.getQueryOnceCommandQueue().removeAll(parameters.getCommandToBeRemovedFromOnceQueue());
                }
                //清空待删除列表
                parameters.getCommandToBeRemovedFromOnceQueue().clear();
            } catch (Exception e) {
                log.info("parameters.getQueryOnceCommandQueue() size:{}", parameters.getQueryOnceCommandQueue().size());
                log.info("parameters.getQueryOnceCommandQueue() :{}.", JsonUtils.objectToJsonString(parameters.getQueryOnceCommandQueue()), e);
            }
        }

        // 3.发送一次性命令
        List<ModbusCommandID> onceQueue = parameters.getQueryOnceCommandQueue();
        if (CollectionUtils.isNotEmpty(onceQueue)) {
            Iterator<ModbusCommandID> iterator = onceQueue.iterator();
            while (iterator.hasNext()) {
                // Unanswered one-time commands stay queued and are sent again each round.
                ModbusCommandID commandID = iterator.next();
                readReadHoldingRegisters(commandID, master, deviceData, parameters, protocol);
            }
        }

        //  4.依次发送数据命令
        for (ModbusCommandID commandID : protocol.getDataCommands()) {
            readReadHoldingRegisters(commandID, master, deviceData, parameters, protocol);
        }
    }

}
