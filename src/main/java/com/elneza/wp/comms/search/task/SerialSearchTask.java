/*
 * Probes one serial port for a UPS in three stages and returns after the first stage that
 * recognises a device. First it sends Q protocol queries at 2400 and then 9600 baud. If that
 * fails, it runs a SHUT search at 2400 baud. Last, it sends a Modbus RTU read at 19200 baud. A
 * single DeviceData and its AssetDeviceDao are shared by all stages: the parsers fill that dao,
 * and the stage that succeeds completes it and adds it to searchData. The XcpShutDevice reset runs
 * before the Q protocol stage and again before the SHUT stage.
 */
package com.elneza.wp.comms.search.task;

import com.elneza.wp.comms.constant.ProtocolID;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.utils.JsonUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.ConnectionException;
import com.elneza.wp.comms.channel.SerialChannel;
import com.elneza.wp.comms.channel.SerialConfig;
import com.elneza.wp.comms.channel.ShutSerialChannel;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.spec.modbus.command.handler.ModbusCommandHandler;
import com.elneza.wp.comms.spec.modbus.command.parser.ModbusResponseParser;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandID;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusCommandProfile;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.spec.qprotocol.Protocol;
import com.elneza.wp.comms.spec.qprotocol.QProtocolProvider;
import com.elneza.wp.comms.spec.qprotocol.command.handler.QProtocolCommandHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import brasanex.shut.xcp.XcpShutDevice;

@Slf4j
public class SerialSearchTask implements Supplier<SearchData> {

    private String comPort;

    /**
     * Created once in the constructor, so every successful path appends to the same list, and
     * repeated get() calls on one instance accumulate results.
     */
    private SearchData searchData;

    public SerialSearchTask(String portName) {
        this.comPort = portName;
        this.searchData = new SearchData();
    }

    @Override
    public SearchData get() {
        // Errors are not propagated: the outer catch records a diagnostic, and the caller always
        // receives searchData, with found left unset when nothing answered.
        try {

            DeviceData deviceData = new DeviceData();
            // This dao is the object that the Q protocol and Modbus parsers populate through
            // deviceData, so its fields reflect whatever the last successful parse wrote.
            AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();

            XcpShutDevice shut = new XcpShutDevice(comPort);
            //先强制退出2400设备端SHUTlist
            shut.forceToInitialMode();

            int[] baudRates = {2400, 9600};
            // Each baud rate gets the commands in this order: PI up to four times, then F up to
            // twice. The loop stops at the first reply that parses and maps to a known protocol.
            CommandID[] commandIDs = {CommandID.PI, CommandID.PI, CommandID.PI, CommandID.PI, CommandID.F, CommandID.F};
            for (int baudRate : baudRates) {
                SerialConfig config = new SerialConfig(comPort, baudRate, ConnectionType.serial.name(), true);
                SerialChannel channel = new SerialChannel(config);
                // A ConnectionException from connect or send only abandons the current baud rate,
                // and the finally block closes the channel before the next rate is tried.
                try {
                    channel.connect();
                    QProtocolCommandHandler commandHandler = new QProtocolCommandHandler(channel);

                    for (CommandID commandId : commandIDs) {
                        CommandProfile commandProfile = BrasanexProfileProvider.getProfile(commandId);
                        // Commands that have no profile in BrasanexProfileProvider are skipped
                        // without sending anything.
                        if (!Objects.isNull(commandProfile)) {
                            log.info(comPort + "send command :" + commandId.name());
                            byte[] replyData = commandHandler.sendCommand(commandProfile);
                            log.info(comPort + "replyData  :" + StrUtils.byteToStr(replyData));
                            // parseCommand writes its results into deviceData, and therefore into
                            // assetDeviceDao, which supplies the protocol id read below.
                            boolean found = commandHandler.parseCommand(commandProfile, replyData, deviceData);
                            log.info(comPort + "found  :" + found);

                            if (found) {
                                // 设备无法通过 F 指令直接识别设备协议，但能够得到正确的回复数据，认为该设备是QProtocol协议
                                if (commandId.equals(CommandID.F)) {
                                    assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_CTLOFFLINE);
                                }

                                // 协议 4 或 12 需手动将 model 设置为 LINE-INT
                                int protocolId = assetDeviceDao.getProtocolId();
                                if(protocolId == ProtocolID.PROTOCOL_CTLOFFLINE || protocolId == ProtocolID.PROTOCOL_CLAIRE) {
                                    assetDeviceDao.setModel("LINE-INT");
                                }

                                // A null protocol means the reply parsed but its protocol id is
                                // not registered, so the loop moves on to the next command instead
                                // of reporting a device. For example, a reply yielding id 12 gets
                                // model LINE-INT and is recorded only if QProtocolProvider knows
                                // id 12.
                                Protocol protocol = QProtocolProvider.getProtocol(protocolId);
                                if (protocol != null) {
                                    assetDeviceDao.setComPort(comPort);
                                    // Stores the baud rate that actually answered, so a device
                                    // found on the second pass is saved with 9600.
                                    assetDeviceDao.setBaudRate(baudRate);
                                    assetDeviceDao.setConnectType(ConnectionType.serial.getId());
                                    assetDeviceDao.setId(UUID.randomUUID().toString());
                                    assetDeviceDao.setAlias(comPort + "-UPS");
                                    assetDeviceDao.setIsActive(true);
                                    assetDeviceDao.setCreateTime(LocalDateTime.now());
                                    searchData.getDeviceDaoList().add(assetDeviceDao);
                                    searchData.setFound(true);

                                    // The channel is closed before the early return, and the
                                    // finally block below runs its disconnect as well.
                                    channel.disconnect();
                                    log.info("找到串口UPS：" + assetDeviceDao.getAlias());

                                    return searchData;
                                }
                            }
                        }
                    }

                } catch (ConnectionException e) {
                    log.error(config.getDistinguisher() + " connect failed for " + e);
                } finally {
                    channel.disconnect();
                }
            }

            //强制退出2400设备端SHUTlist
            shut.forceToInitialMode();

            // The SHUT search uses only 2400 baud and runs after the forced return to initial mode
            // above.
            SerialConfig config = new SerialConfig(comPort, 2400, ConnectionType.serial.name(), false);
            ShutSerialChannel shutSerialChannel = new ShutSerialChannel(config);
            try {
                log.info(comPort + " search shut " + comPort);
                if(shutSerialChannel.search()) {
                    log.info(comPort + "  shut connect OK" + comPort);
                    // Protocol 255 with the shutSerial connection type marks this result as a SHUT
                    // device, as opposed to one found by the Q protocol or Modbus stages.
                    assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_HID);
                    assetDeviceDao.setComPort(comPort);
                    assetDeviceDao.setBaudRate(2400);
                    assetDeviceDao.setConnectType(ConnectionType.shutSerial.getId());
                    assetDeviceDao.setId(UUID.randomUUID().toString());
                    assetDeviceDao.setAlias(comPort + "-UPS");
                    assetDeviceDao.setIsActive(true);
                    assetDeviceDao.setCreateTime(LocalDateTime.now());
                    searchData.getDeviceDaoList().add(assetDeviceDao);
                    searchData.setFound(true);

                    shutSerialChannel.disconnect();

                    log.info("Found shut UPS:" + assetDeviceDao.getAlias());


                    return searchData;
                } else {
                    // When the search fails, the channel leaves SHUT mode before it is closed,
                    // ahead of the Modbus probe on the same port.
                    shutSerialChannel.exitShutMode();
                    shutSerialChannel.disconnect();
                }

            } catch (Exception e) {
                // Any SHUT failure is only logged, and control falls through to the Modbus stage.
                log.error(comPort + " search shut error.", e);
            } finally {
                shutSerialChannel.disconnect();
            }
            //搜素Modbus RTU
            log.info(comPort + " 搜素Modbus RTU UPS");
            // Modbus is tried at 19200 baud only, addressing slave 1 both in the request and in
            // the stored slaveId.
            int baudRate = 19200;
            config = new SerialConfig(comPort, baudRate, ConnectionType.modbusSerial.name(), false);

            SerialChannel channel = new SerialChannel(config);

            try {
                channel.connect();
                log.info(comPort + " connected");

                ModbusCommandHandler modbusCommandHandler = ModbusCommandHandler.getInstance();
                ModbusCommandProfile modbusCommandProfile = ModbusProfileProvider.getProfile(ModbusCommandID.SALICRU_IDENTIFIERS);
                // Makes up to three attempts. A null or empty reply moves on to the next attempt
                // without parsing.
                for(int i = 0;i < 3;i++){
                    byte[]  reply = modbusCommandHandler.sendRtuReadCommand(1, channel, modbusCommandProfile);

                    if(reply == null || reply.length==0){
                        continue;
                    }
                    boolean found = ModbusResponseParser.parseResponse(modbusCommandProfile,reply,deviceData);


                    if(found) {
                        // Protocol 257 and the modbusSerial connection type identify the device
                        // found through the identifier read.
                        assetDeviceDao.setProtocolId(ProtocolID.PROTOCOL_MODBUS_SALICRU);
                        assetDeviceDao.setComPort(comPort);
                        assetDeviceDao.setBaudRate(baudRate);
                        assetDeviceDao.setConnectType(ConnectionType.modbusSerial.getId());
                        assetDeviceDao.setId(UUID.randomUUID().toString());
                        assetDeviceDao.setAlias(comPort + "-UPS");
                        assetDeviceDao.setIsActive(true);
                        assetDeviceDao.setSlaveId(1);
                        assetDeviceDao.setCreateTime(LocalDateTime.now());
                        searchData.getDeviceDaoList().add(assetDeviceDao);
                        searchData.setFound(true);

                        // Uses break, not return, so the finally disconnect and the summary log
                        // still run before searchData is returned at the end.
                        break;

                    }

                }

                log.info(comPort + " end of ModbusRTU search");
            } catch (Exception e) {
                log.error(config.getDistinguisher() + " Search Modbus RTU failed for " + e);
                // Unlike Q protocol connection failures, which are only logged, a Modbus failure
                // is also recorded in searchData's diagnostics.
                searchData.addDiagnosticInfo(e.getMessage());
            } finally {

                log.info(comPort  + " begin disconnect " + comPort);

                // Disconnect errors are caught here so they cannot escape to the outer catch and
                // add a misleading diagnostic.
                try {
                    channel.disconnect();
                }catch (Exception e){
                    log.error("chanel.disconnect(). " , e);
                }

                log.info(comPort  + " end disconnect " + comPort);
            }

            log.info(comPort  + " Modbus RTU搜索结束：" + JsonUtils.objectToJsonString(searchData));

        } catch (Exception e) {
           log.error("Serial search task error " + e.getMessage());
           // The diagnostic names the port, so callers that run several ports can tell which one
           // failed.
           searchData.addDiagnosticInfo("Search " + comPort + " error: " + e.getMessage());
           log.info("结束搜索：" + comPort  +  JsonUtils.objectToJsonString(searchData));
        }

        return searchData;
    }
}
