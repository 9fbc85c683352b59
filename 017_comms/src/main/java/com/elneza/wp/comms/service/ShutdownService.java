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

@Slf4j
@Service
public class ShutdownService {

    /**
     * Queues a scheduled shutdown and restart on each device of the schedule and publishes a log
     * entry per device.
     */
    public void executeScheduleShutdown(ScheduleShutdownDao dao, List<String> normalDeviceIds, Map<String, Integer> shutdownDelayTimeMap, String jobLogId) {
        for (String deviceId : dao.getDeviceIds()) {
            DeviceShutdownActionLogDao shutdownActionLogDao = new DeviceShutdownActionLogDao();

            // Scheduled-shutdown log entries use type 2. AC-fail entries use type 1.
            shutdownActionLogDao.setType(2);
            shutdownActionLogDao.setDeviceId(deviceId);
            shutdownActionLogDao.setJobId(dao.getJobId());
            shutdownActionLogDao.setJobLogId(jobLogId);

            // This is recomputed for each device from the current time, so devices later in the
            // loop can get a slightly shorter delay.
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
                // A device with no entry in the map shuts down with zero delay.
                if (ObjectUtils.isNotEmpty(shutdownDelayTimeMap.get(deviceId))) {
                    // Example: 90 s gives (90 + 59) / 60 = 2 min, 60 s gives 1 min, and 0 s gives
                    // 0. Math.max with 0 turns a negative delay into 0.
                    shutdownDelayInMin = Math.max(shutdownDelayInMin, (shutdownDelayTimeMap.get(deviceId) + 59) / 60);
                }
                // The restart delay is counted from now, but the device counts it from the end of
                // the shutdown delay, so the shutdown minutes are subtracted first. The result is
                // clamped to 1..9999 minutes. Example: 120 min to restart with a 2 min shutdown
                // gives 118; a restart time already passed still gives 1.
                int restartDelayInMin = (int) Math.min(9999, Math.max(1, restartDelay - shutdownDelayInMin));

                shutdownActionLogDao.setShutdownDelay(shutdownDelayInMin);
                shutdownActionLogDao.setRestartDelay(restartDelayInMin);

                if (addScheduleShutdownCommandToQueue(deviceId, shutdownDelayInMin, restartDelayInMin)) {
                    shutdownActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
                    shutdownActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
                } else {
                    shutdownActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
                    shutdownActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
                }
            }
            // One log event is published for every device, whatever its outcome, including the
            // failures above.
            SpringUtil.getApplicationContext().publishEvent(shutdownActionLogDao);
        }
    }

    /**
     * Queues the AC-fail shutdown settings for one device, publishes the log entry and also
     * returns it to the caller.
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
     * Returns the minutes from now until the next restart of the schedule, never less than 1.
     */
    private long getRestartDelayInMinutes(ScheduleShutdownDao dao) {
        // Period types other than Once, Daily and Weekly keep this 60 s default, which is 1
        // minute.
        long delayInSeconds = 60;
        if (dao.getPeriodType().intValue() == PeriodType.Once.getId()) {
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), dao.getRestartDatetime());
        } else if (dao.getPeriodType().intValue() == PeriodType.Daily.getId()) {
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateUtils.getNextDateTimeOfDailyTask(dao.getRestartTime(), dao.getExcludeWeekend()));
        } else if (dao.getPeriodType().intValue() == PeriodType.Weekly.getId()) {
            delayInSeconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateUtils.getNextDateTimeOfWeeklyTask(dao.getRestartDay(), dao.getRestartTime()));
        }
        // Partial minutes round up, so 61 s becomes 2 min. A restart time that is already past
        // gives a negative value, which is raised to the 1 minute floor.
        int delay = (int) Math.ceil(delayInSeconds / 60.0);
        return Math.max(delay, 1);
    }

    private boolean addScheduleShutdownCommandToQueue(String deviceId, int shutdownDelay, int restartDelay) {
        // Callers must have checked that the device exists, because deviceData is dereferenced
        // without a null check.
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        // False is returned only when no polling client exists or the connection type has no
        // branch below.
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // Each connection type builds commands in its own protocol format and hands them to the
        // matching polling client class.
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                Map<CommandID, String> setCommands = QSetCommandUtils.convertScheduleShutdownCommand(shutdownDelay, restartDelay);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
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

    private boolean addAcFailShutdownCommandToQueue(String deviceId, int shutdownDelay) {
        DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        switch (ConnectionType.idOf(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                // The Q-protocol AC-fail command depends on the line type read from the device
                // data.
                int lineType = DataHandler.getLineType(deviceData);
                Map<CommandID, String> setCommands = QSetCommandUtils.convertAcFailShutdownCommand(lineType, shutdownDelay);
                if (client instanceof SerialPollingClient && setCommands.size() > 0) {
                    ((SerialPollingClient) client).addSettingCommand(setCommands);
                }
                break;
            case hid:
            case shutSerial:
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
}
