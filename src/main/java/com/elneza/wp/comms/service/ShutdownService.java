/*
 * Turns shutdown schedules, AC-fail shutdowns and single device actions (power on and off, factory
 * reset, event and fault export and clearing, calibration and the set actions) into setting
 * commands for the protocol the device is connected by. Every public method first finds the device
 * in DataBuffer and checks that it is connected. It then calls a private helper that fetches the
 * device's client from PollingClientManager, switches on the asset's connection type, builds
 * commands with the Q-protocol, HID or Modbus converter, and passes them to the client's
 * addSettingCommand. The two shutdown methods record each outcome in a DeviceShutdownActionLogDao
 * and publish it as a Spring event; the rest return a boolean. Helpers look the device up again by
 * id, so they rely on the caller having already checked that it exists.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ModbusRtuPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.hid.profile.HidDataCommand;
import com.elneza.wp.comms.spec.hid.util.HidSetCommandUtils;
import com.elneza.wp.comms.spec.modbus.command.ModbusCommand;
import com.elneza.wp.comms.spec.modbus.util.ModbusSetCommandUtils;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;
import com.elneza.wp.comms.spec.qprotocol.util.QSetCommandUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

/**
 * Keeps no instance fields; all device state comes from the static DataBuffer and
 * PollingClientManager lookups, so this Spring bean carries nothing from one call to the next.
 */
@Slf4j
@Service
public class ShutdownService {

    /**
     * Handles one run of a shutdown schedule, and each id in the schedule gets its own log record.
     * The checks run in a fixed order and the first failing one sets the result: unknown device,
     * lost communication, absent from normalDeviceIds, then unsupported command.
     * shutdownDelayTimeMap gives a per-device shutdown delay in seconds, and a missing entry means
     * no delay. An id listed twice in the schedule is processed and logged twice.
     */
    public void executeScheduleShutdown(ScheduleShutdownDao dao, List<String> normalDeviceIds, Map<String, Integer> shutdownDelayTimeMap, String jobLogId) {
        for (String deviceId : dao.getDeviceIds()) {
            DeviceShutdownActionLogDao shutdownActionLogDao = new DeviceShutdownActionLogDao();

            // Schedule runs write type 2 and also carry the job and run ids; executeAcFailShutdown
            // writes type 1 and sets no job ids, which is how the two kinds of record differ.
            shutdownActionLogDao.setType(2);
            shutdownActionLogDao.setDeviceId(deviceId);
            shutdownActionLogDao.setJobId(dao.getJobId());
            shutdownActionLogDao.setJobLogId(jobLogId);

            // Computed inside the loop, so each device gets a delay measured from its own call to
            // LocalDateTime.now(). It is computed even for devices that then fail a check.
            long restartDelay = getRestartDelayInMinutes(dao);

            DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
            if (deviceData == null) {
                shutdownActionLogDao.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
                shutdownActionLogDao.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
            } else if (ObjectUtil.isNull(deviceData.getRealtime()) || !deviceData.isConnected()) {
                shutdownActionLogDao.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
                shutdownActionLogDao.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
            } else if (!normalDeviceIds.contains(deviceId)) {
                shutdownActionLogDao.setResultCode(ResultCode.DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW.getCode());
                shutdownActionLogDao.setResultMessage(ResultCode.DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW.getMessage());
            } else {
                // shutdown delay is given in seconds; round it up to whole minutes
                int shutdownDelayInMin = 0;
                // isNotEmpty treats a null Integer as empty, so a device missing from the map
                // keeps 0. Adding 59 before integer division rounds up: 90 s gives 149 / 60 = 2
                // minutes, 60 s gives 1, and 0 gives 0. Math.max with 0 keeps negative input at 0;
                // for example, -120 s gives -61 / 60 = -1, which is raised to 0.
                if (ObjectUtils.isNotEmpty(shutdownDelayTimeMap.get(deviceId))) {
                    shutdownDelayInMin = Math.max(shutdownDelayInMin, (shutdownDelayTimeMap.get(deviceId) + 59) / 60);
                }
                // Subtracting the shutdown delay makes the shutdown and restart delays add up to
                // the minutes left until the restart time, unless the clamp to 1..9999 applies.
                // With 30 minutes left and a 2 minute shutdown delay this gives 28; with 1 minute
                // left it gives -1, which is raised to 1; 20000 becomes 9999. After the clamp the
                // long value always fits in an int.
                int restartDelayInMin = (int) Math.min(9999, Math.max(1, restartDelay - shutdownDelayInMin));

                // The log stores the minute values actually passed to the converters, not the
                // seconds from the map or the unclamped time left until restart.
                shutdownActionLogDao.setShutdownDelay(shutdownDelayInMin);
                shutdownActionLogDao.setRestartDelay(restartDelayInMin);

                // A false here covers both a device with no client and a connection type the
                // helper does not handle, so both are logged as CMD_NOT_SUPPORTED.
                if (addScheduleShutdownCommandToQueue(deviceId, shutdownDelayInMin, restartDelayInMin)) {
                    shutdownActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
                    shutdownActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
                } else {
                    shutdownActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
                    shutdownActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
                }
            }
            // Published once per device on every path, so listeners receive failures as well as
            // successes.
            SpringUtil.getApplicationContext().publishEvent(shutdownActionLogDao);
        }
    }

    /**
     * Sends an AC-fail shutdown for one device and passes shutdownDelay on unchanged, without the
     * rounding or clamping used by schedules. Only existence and the connected flag are checked,
     * not realtime data. The record is both published and returned, so the caller can read its
     * result code directly.
     */
    public DeviceShutdownActionLogDao executeAcFailShutdown(String deviceId, int shutdownDelay) {
        DeviceShutdownActionLogDao shutdownActionLogDao = new DeviceShutdownActionLogDao();

        shutdownActionLogDao.setType(1);
        shutdownActionLogDao.setDeviceId(deviceId);

        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            shutdownActionLogDao.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
            shutdownActionLogDao.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
        } else if (!deviceData.isConnected()) {
            shutdownActionLogDao.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
            shutdownActionLogDao.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
        } else {
            if (addAcFailShutdownCommandToQueue(deviceId, shutdownDelay)) {
                shutdownActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
                shutdownActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
            } else {
                shutdownActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
                shutdownActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
            }
        }
        SpringUtil.getApplicationContext().publishEvent(shutdownActionLogDao);
        return shutdownActionLogDao;
    }

    /**
     * Returns whole minutes from now until the schedule's next restart, and never less than 1. A
     * period type that matches none of the three branches keeps the 60-second default and so
     * yields 1 minute.
     */
    private long getRestartDelayInMinutes(ScheduleShutdownDao dao) {
        long delayInSeconds = 60;
        if (dao.getPeriodType().intValue() == PeriodType.Once.getId()) {
            // Once uses the stored restart date-time as it is. When that time is already past, the
            // difference is negative and the floor of 1 below applies.
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), dao.getRestartDatetime());
        } else if (dao.getPeriodType().intValue() == PeriodType.Daily.getId()) {
            // Daily asks DateUtils for the next daily occurrence of the restart time, passing the
            // exclude-weekend flag along. Weekly asks for the next occurrence of the restart day
            // and time.
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateUtils.getNextDateTimeOfDailyTask(dao.getRestartTime(), dao.getExcludeWeekend()));
        } else if (dao.getPeriodType().intValue() == PeriodType.Weekly.getId()) {
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateUtils.getNextDateTimeOfWeeklyTask(dao.getRestartDay(), dao.getRestartTime()));
        }
        // Dividing by 60.0 keeps the fraction, so ceil rounds partial minutes up: 330 s gives 5.5
        // and then 6, where integer division would give 5. A past time of -90 s gives ceil(-1.5) =
        // -1, and max then returns 1.
        int delay = (int) Math.ceil(delayInSeconds / 60.0);
        return Math.max(delay, 1);
    }

    /**
     * Dispatches the schedule shutdown by connection type. serial and usbSerial use Q-protocol
     * commands, hid and shutSerial use HID commands, and the two Modbus types use Modbus commands
     * built for the asset's protocol id. Any other type returns false, and so does a missing
     * client. A true result means only that the type was handled: when the client is not the
     * expected subclass, or the serial map is empty, nothing is added and true is still returned.
     */
    private boolean addScheduleShutdownCommandToQueue(String deviceId, int shutdownDelay, int restartDelay) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // The client is looked up by the asset record rather than by device id; a null client ends
        // the call with false before any command is built.
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                // The Q-protocol conversion takes only the two minute values, with no protocol id,
                // unlike the per-action conversions further down.
                Map<CommandID, String> setCommands = QSetCommandUtils.convertScheduleShutdownCommand(shutdownDelay, restartDelay);
                // The instanceof test guards the cast, and an empty map is never handed to the
                // client.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            case hid:
            case shutSerial:
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertShutdownAndStartupCommand(shutdownDelay, restartDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            case modbusTcp:
                // Modbus TCP is the only branch that passes the device id along with the commands;
                // the RTU client below receives the command list alone.
                List<ModbusCommand> modbusTcpSetCommands = ModbusSetCommandUtils.convertShutdownAndStartupCommand(shutdownDelay, restartDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusTcpPollingClient) {
                    ((ModbusTcpPollingClient) client).addSettingCommand(modbusTcpSetCommands, deviceId);
                }
                break;
            case modbusSerial:
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertShutdownAndStartupCommand(shutdownDelay, restartDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Uses the same dispatch as the schedule version, but with one delay and no restart time. The
     * serial branch also needs the device's line type. The return value follows the same rule:
     * true once the connection type is handled, whether or not commands were added.
     */
    private boolean addAcFailShutdownCommandToQueue(String deviceId, int shutdownDelay) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                // The line type is derived from the current buffered device data, so the serial
                // commands built here depend on the latest polled values.
                int lineType = DataHandler.getLineType(deviceData);
                Map<CommandID, String> setCommands = QSetCommandUtils.convertAcFailShutdownCommand(lineType, shutdownDelay);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            case hid:
            case shutSerial:
                // The HID conversion takes only the delay; the Modbus branches below also pass the
                // asset's protocol id.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertAcFailShutdownCommand(shutdownDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            case modbusTcp:
                List<ModbusCommand> modbusTcpSetCommands = ModbusSetCommandUtils.convertAcFailShutdownCommand(shutdownDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusTcpPollingClient) {
                    ((ModbusTcpPollingClient) client).addSettingCommand(modbusTcpSetCommands, deviceId);
                }
                break;
            case modbusSerial:
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertAcFailShutdownCommand(shutdownDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Sets the pattern shared by every execute method below. It returns false when the device is
     * not in DataBuffer, when it is not connected, or when the helper finds no client or an
     * unhandled connection type. The caller cannot tell these cases apart, and true does not
     * report how the device answered.
     */
    public boolean executeTurnOn(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addTurnOnCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Turning off supports the same connection types as turning on: serial, usbSerial, hid,
     * shutSerial and modbusSerial, but not modbusTcp.
     */
    public boolean executeTurnOff(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addTurnOffCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Factory reset, like the export, clear, HMI, age factor, calibration and set actions, is sent
     * only over serial, usbSerial or modbusSerial. HID and Modbus TCP devices get false.
     */
    public boolean executeResetFactory(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addResetFactoryCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Event export runs the same checks; the exported data itself is not returned by this method,
     * only whether dispatch happened.
     */
    public boolean executeExportEvents(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addExportEventsCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Fault export has its own helper, separate from event export, but dispatches over the same
     * three connection types.
     */
    public boolean executeExportFaults(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addExportFaultsCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Clearing events takes nothing but the device id; the converters build the commands from the
     * protocol id alone.
     */
    public boolean executeClearEvent(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addClearEventCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * Clearing faults mirrors clearing events, using its own pair of converters.
     */
    public boolean executeClearFault(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addClearFaultCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * No value to set is passed in; what gets written is decided entirely by the converters from
     * the protocol id.
     */
    public boolean executeSetHMI(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetHMICommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * As with HMI, no value is passed in, only the device id.
     */
    public boolean executeSetAgeFactor(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetAgeFactorCommandToQueue(deviceId)) {
            return true;
        }
        return false;
    }

    /**
     * sn is forwarded unchanged. No length or format check happens here, so any validation is left
     * to the converters.
     */
    public boolean executeSetSerialNumber(String deviceId,
                                          String sn) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetSerialNumberCommandToQueue(deviceId,
                                             sn)) {
            return true;
        }
        return false;
    }

    /**
     * uuid is forwarded unchanged to the converters, with no checks in this class.
     */
    public boolean executeSetUUID(String deviceId,
                                  String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetUUIDCommandToQueue(deviceId,
                                     uuid)) {
            return true;
        }
        return false;
    }

    /**
     * The connect string reaches a helper whose parameter is named uuid; the value there is still
     * this connect string.
     */
    public boolean executeSetConnectString(String deviceId,
                                           String connectString) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        if (addSetConnectStringCommandToQueue(deviceId,
                                              connectString)) {
            return true;
        }
        return false;
    }

    /**
     * deviceId comes last here, after the calibration type and value. The helper's result is
     * returned directly, which has the same effect as the if-return form of the other methods.
     */
    public boolean executeCalibration(Integer type,
                                      String setValue,
                                      String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        if (deviceData == null) {
            return false;
        }
        if (!deviceData.isConnected()) {
            return false;
        }
        return addCalibrationCommandToQueue(type,
                                            setValue,
                                            deviceId);
    }

    /**
     * The protocol id is unboxed to an int and passed to every converter. Braced case blocks keep
     * each branch's local variables separate.
     */
    private boolean addTurnOnCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertTurnOnCommand(protocolId);
                // As in the shutdown helpers, the serial map is passed on only when it is
                // non-empty and the client is a SerialPollingClient.
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                // The HID conversion for turning on takes no protocol id.
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertTurnOnCommand();
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            // Only the RTU client is handled, so a Modbus TCP device falls to default and returns
            // false.
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertTurnOnCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Has the same structure as the turn-on helper, using the turn-off converters.
     */
    private boolean addTurnOffCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertTurnOffCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                Map<HidDataCommand, String> hidSetCommands = HidSetCommandUtils.convertTurnOffCommand();
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).addSettingCommand(hidSetCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertTurnOffCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Dispatches over serial, usbSerial and modbusSerial only.
     */
    private boolean addExportFaultsCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertExportFaultsCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertExportFaultsCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            // hid and shutSerial return false just as default does; they are listed, but this
            // action is not sent to them.
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Dispatches exactly like fault export, using the event converters.
     */
    private boolean addExportEventsCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertExportEventsCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertExportEventsCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Sends the factory reset over serial or RTU only; unhandled types return false before any
     * command is built.
     */
    private boolean addResetFactoryCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertResetFactoryCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertResetFactoryCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Uses the same dispatch as the export helpers, with the clear-event converters.
     */
    private boolean addClearEventCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertClearEventCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertClearEventCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Uses the same dispatch, with the clear-fault converters.
     */
    private boolean addClearFaultCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertClearFaultCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertClearFaultCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds the HMI commands from the protocol id only; HID types return false.
     */
    private boolean addSetHMICommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetHMICommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetHMICommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds the age factor commands from the protocol id only, with the same three supported
     * types.
     */
    private boolean addSetAgeFactorCommandToQueue(String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetAgeFactorCommand(protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetAgeFactorCommand(protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * type and setValue are passed as received to both converters along with the protocol id; how
     * they are read is left to the converters.
     */
    private boolean addCalibrationCommandToQueue(Integer type,
                                                 String setValue,
                                                 String deviceId) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                // The Q-protocol calibration converter returns a map keyed by CommandID; an empty
                // map means nothing is added, but the method still returns true.
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetCalibration(type,
                                                                                            setValue,
                                                                                            protocolId);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }

            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetCalibration(type,
                                                                                                       setValue,
                                                                                                       protocolId);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }

            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * The serial number goes to both converters after the protocol id; HID and Modbus TCP devices
     * get false.
     */
    private boolean addSetSerialNumberCommandToQueue(String deviceId,
                                                     String sn) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetSerialNumberCommand(protocolId,
                                                                                                    sn);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetSerialNumberCommand(protocolId,
                                                                                                               sn);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * Forwards the uuid after the protocol id to the Q-protocol or Modbus converter.
     */
    private boolean addSetUUIDCommandToQueue(String deviceId,
                                             String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetUUIDCommand(protocolId,
                                                                                            uuid);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetUUIDCommand(protocolId,
                                                                                                       uuid);

                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }

    /**
     * The parameter named uuid carries the connect string from executeSetConnectString and is
     * passed to both converters unchanged.
     */
    private boolean addSetConnectStringCommandToQueue(String deviceId,
                                                      String uuid) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        Integer protocolId = deviceData.getAssetDeviceDao().getProtocolId().intValue();
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial: {
                Map<CommandID, String> setCommands = QSetCommandUtils.convertSetConnectStringCommand(protocolId,
                                                                                                     uuid);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(deviceData, setCommands);
                }
                break;
            }
            case modbusSerial: {
                List<ModbusCommand> modbusRtuSetCommands = ModbusSetCommandUtils.convertSetConnectStringCommand(protocolId,
                                                                                                                uuid);
                if (client instanceof ModbusRtuPollingClient) {
                    ((ModbusRtuPollingClient) client).addSettingCommand(modbusRtuSetCommands);
                }
                break;
            }
            case hid:
            case shutSerial: {
                return false;
            }

            default:
                return false;
        }

        return true;
    }
}
