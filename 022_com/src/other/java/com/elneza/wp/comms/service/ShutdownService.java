/*
 * Sends shutdown commands to cached devices and records each attempt as a
 * DeviceShutdownActionLogDao published as a Spring application event. scheduleShutdown handles a
 * scheduled job over many devices (log type 2) and also asks each device to restart after a
 * computed delay. shutdownDevice handles one device (log type 1) without a restart. Both first
 * check the cache and the connection, then pick an encoder by connection type and send through the
 * device's polling client. The result code records why a device was skipped or whether a command
 * path existed.
 */
package com.elneza.wp.comms.service;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.comms.cache.DeviceDataCache;
import com.elneza.wp.comms.client.Client;
import com.elneza.wp.comms.polling.HidPollingClient;
import com.elneza.wp.comms.polling.ListPollingClient;
import com.elneza.wp.comms.polling.ModbusTcpPollingClient;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SerialPollingClient;
import com.elneza.wp.comms.polling.handler.DeviceStatusUpdater;
import com.elneza.wp.comms.spec.hid.command.HidCommandCodec;
import com.elneza.wp.comms.spec.modbus.command.ModbusRegisterEncoder;
import com.elneza.wp.comms.spec.qprotocol.command.QProtocolEncoder;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ShutdownService {

    /**
     * normalDeviceIds lists the devices allowed to shut down now, and shutdownDelayTimeMap gives
     * per-device delays in seconds. One log is published for each device, whatever the outcome.
     */
    public void scheduleShutdown(ScheduleShutdownDao scheduleShutdownDao, List<String> normalDeviceIds, Map<String, Integer> shutdownDelayTimeMap, String jobLogId) {
        for (String deviceId : scheduleShutdownDao.getDeviceIds()) {
            DeviceShutdownActionLogDao deviceShutdownActionLogDao = new DeviceShutdownActionLogDao();
            deviceShutdownActionLogDao.setType(2);
            deviceShutdownActionLogDao.setDeviceId(deviceId);
            deviceShutdownActionLogDao.setJobId(scheduleShutdownDao.getJobId());
            deviceShutdownActionLogDao.setJobLogId(jobLogId);
            // Recomputed for each device from the current time, so devices late in a long loop can
            // get a slightly smaller figure.
            long minuteUntilRestart = minutesUntilRestart(scheduleShutdownDao);

            DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
            // Checks run in order: missing from the cache, then no realtime data or disconnected,
            // then not in normalDeviceIds. Only a device that passes all three is sent a command.
            if (deviceData == null) {
                deviceShutdownActionLogDao.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
                deviceShutdownActionLogDao.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
            } else if (ObjectUtil.isNull(deviceData.getRealtime()) || !deviceData.isConnected()) {
                deviceShutdownActionLogDao.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
                deviceShutdownActionLogDao.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
            } else {
                if (!normalDeviceIds.contains(deviceId)) {
                    deviceShutdownActionLogDao.setResultCode(ResultCode.DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW.getCode());
                    deviceShutdownActionLogDao.setResultMessage(ResultCode.DEVICE_CANNOT_CARRY_OUT_SCHEDULE_SHUTDOWN_NOW.getMessage());
                } else {
                    // Stays 0 when the map has no delay for this device.
                    int shutdownDelay = 0;
                    if (ObjectUtils.isNotEmpty(shutdownDelayTimeMap.get(deviceId))) {
                        // Rounding up works like this: 61 s gives (61 + 59) / 60 = 2, and 60 s
                        // gives 1.
                        int shutdownDelayInSecond = shutdownDelayTimeMap.get(deviceId);
                        // 原值由秒转为分钟（向上取整）
                        shutdownDelay = Math.max(shutdownDelay, (shutdownDelayInSecond + 59) / 60);
                    }
                    // 剩余延时
                    int restartDelay = (int) Math.min(9999, Math.max(1, minuteUntilRestart - shutdownDelay));

                    // The restart delay is the time left after the shutdown delay, kept within 1
                    // to 9999 minutes. For example, 30 minutes to restart with a 2 minute shutdown
                    // delay gives 28, while 1 minute with 2 gives -1, which is raised to 1.
                    deviceShutdownActionLogDao.setShutdownDelay(shutdownDelay);
                    deviceShutdownActionLogDao.setRestartDelay(restartDelay);
                    // CMD_NOT_SUPPORTED is recorded when the device has no polling client or its
                    // connection type has no shutdown branch.
                    if (sendShutdownWithRestart(deviceId, shutdownDelay, restartDelay)) {
                        deviceShutdownActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
                        deviceShutdownActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
                    } else {
                        deviceShutdownActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
                        deviceShutdownActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
                    }
                }
            }
            SpringUtil.getApplicationContext().publishEvent(deviceShutdownActionLogDao);
        }
    }

    /**
     * Shuts down one device immediately. Unlike the scheduled path, it does not require realtime
     * data or a place in an allowed list, and it returns the published log to the caller.
     */
    public DeviceShutdownActionLogDao shutdownDevice(String deviceId, int shutdownDelay) {
        DeviceShutdownActionLogDao deviceShutdownActionLogDao = new DeviceShutdownActionLogDao();
        deviceShutdownActionLogDao.setType(1);
        deviceShutdownActionLogDao.setDeviceId(deviceId);
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        if (deviceData == null) {
            deviceShutdownActionLogDao.setResultCode(ResultCode.DEVICE_NOT_EXIST.getCode());
            deviceShutdownActionLogDao.setResultMessage(ResultCode.DEVICE_NOT_EXIST.getMessage());
        } else if (!deviceData.isConnected()) {
            deviceShutdownActionLogDao.setResultCode(ResultCode.DEVICE_COMMUNICATION_LOST.getCode());
            deviceShutdownActionLogDao.setResultMessage(ResultCode.DEVICE_COMMUNICATION_LOST.getMessage());
        } else {
            if (sendShutdown(deviceId, shutdownDelay)) {
                deviceShutdownActionLogDao.setResultCode(ResultCode.SUCCESS.getCode());
                deviceShutdownActionLogDao.setResultMessage(ResultCode.SUCCESS.getMessage());
            } else {
                deviceShutdownActionLogDao.setResultCode(ResultCode.CMD_NOT_SUPPORTED.getCode());
                deviceShutdownActionLogDao.setResultMessage(ResultCode.CMD_NOT_SUPPORTED.getMessage());
            }
        }
        SpringUtil.getApplicationContext().publishEvent(deviceShutdownActionLogDao);
        return deviceShutdownActionLogDao;
    }

    /**
     * Returns the minutes from now until the next restart, rounded up and at least 1. An unmatched
     * period type keeps the 60-second default, which is 1 minute. For example, 90 seconds gives
     * ceil(1.5) = 2, and a restart time already past gives a negative count that is raised to 1.
     */
    private long minutesUntilRestart(ScheduleShutdownDao scheduleShutdownDao) {
        long seconds = 60;
        if (scheduleShutdownDao.getPeriodType() == PeriodType.Once.getId()) {
            seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), scheduleShutdownDao.getRestartDatetime());
        } else if (scheduleShutdownDao.getPeriodType() == PeriodType.Daily.getId()) {
            seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateTimeUtils.nextDailyRestartDateTime(scheduleShutdownDao.getRestartTime(), scheduleShutdownDao.getExcludeWeekend()));
        } else if (scheduleShutdownDao.getPeriodType() == PeriodType.Weekly.getId()) {
            seconds = ChronoUnit.SECONDS.between(LocalDateTime.now(), DateTimeUtils.nextWeeklyRestartDateTime(scheduleShutdownDao.getRestartDay(), scheduleShutdownDao.getRestartTime()));
        }
        return Math.max((int) Math.ceil(seconds / 60.0), 1);
    }

    /**
     * Callers reach this only after finding the device in the cache. It returns false when the
     * device has no polling client or its connection type has no branch, and true once a matching
     * branch has run.
     */
    private boolean sendShutdownWithRestart(String deviceId, int shutdownDelay, int restartDelay) {
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        // Each connection type has its own encoder and client method. Every cast is guarded by
        // instanceof, so a client of another class is sent nothing.
        switch (ConnectionType.fromId(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                Map serialCmds = QProtocolEncoder.encodeShutdownWithRestart(shutdownDelay, restartDelay);
                // Serial commands are sent only when the encoder produced a non-empty map.
                if (client instanceof SerialPollingClient && MapUtil.isNotEmpty(serialCmds)) {
                    ((SerialPollingClient) client).sendCommands(deviceData, serialCmds);
                }
                break;
            // HID and shutSerial connections share the HID command codec.
            case hid:
            case shutSerial:
                Map orderMap = HidCommandCodec.encodeShutdownWithRestart(shutdownDelay, restartDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).sendCommand(orderMap);
                }
                break;
            case modbusTcp:
                // Both Modbus variants encode with the device's protocol id. The TCP client sends
                // registers along with the device id, while the serial list client sends a command
                // list.
                List tcpcmds = ModbusRegisterEncoder.encodeShutdownWithRestart(shutdownDelay, restartDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusTcpPollingClient) {
                    ((ModbusTcpPollingClient) client).sendRegisters(tcpcmds, deviceId);
                }
                break;
            case modbusSerial:
                List cmds = ModbusRegisterEncoder.encodeShutdownWithRestart(shutdownDelay, restartDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ListPollingClient) {
                    ((ListPollingClient) client).sendCommands(cmds);
                } 
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Uses the same dispatch as sendShutdownWithRestart, but without a restart delay.
     */
    private boolean sendShutdown(String deviceId, int shutdownDelay) {
        DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
        Client client = PollingClientManager.getInstance().getClient(deviceData.getAssetDeviceDao());
        if (client == null) {
            return false;
        }
        switch (ConnectionType.fromId(deviceData.getAssetDeviceDao().getConnectType())) {
            case serial:
            case usbSerial:
                // The serial encoder also takes the device's current status, built from its cached
                // data.
                Map commands = QProtocolEncoder.encodeShutdown(DeviceStatusUpdater.buildStatus(deviceData), shutdownDelay);
                if (client instanceof SerialPollingClient && MapUtil.isNotEmpty(commands)) {
                    ((SerialPollingClient) client).sendCommands(deviceData, commands);
                }
                break;
            case hid:
            case shutSerial:
                Map orderMap = HidCommandCodec.encodeShutdown(shutdownDelay);
                if (client instanceof HidPollingClient) {
                    ((HidPollingClient) client).sendCommand(orderMap);
                }
                break;
            case modbusTcp:
                List tcpcmds = ModbusRegisterEncoder.encodeShutdown(shutdownDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ModbusTcpPollingClient) {
                    ((ModbusTcpPollingClient) client).sendRegisters(tcpcmds, deviceId);
                }
                break;
            case modbusSerial:
                List cmds = ModbusRegisterEncoder.encodeShutdown(shutdownDelay, deviceData.getAssetDeviceDao().getProtocolId());
                if (client instanceof ListPollingClient) {
                    ((ListPollingClient) client).sendCommands(cmds);
                } 
                break;
            default:
                return false;
        }
        return true;
    }
}
