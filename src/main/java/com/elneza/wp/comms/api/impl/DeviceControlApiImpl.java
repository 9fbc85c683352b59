/*
 * Spring component that fronts device control by delegating each call to one of three services.
 * ControlParameterService reads, checks and writes parameters, BatteryTestService runs battery
 * tests, and ShutdownService handles shutdown and every other device command. Beyond the interface
 * it exposes extra command methods, reached through getInstance by callers outside injection.
 */
package com.elneza.wp.comms.api.impl;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.dto.deviceControl.CalibrationDto;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.comms.service.BatteryTestService;
import com.elneza.wp.comms.service.ControlParameterService;
import com.elneza.wp.comms.service.ShutdownService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DeviceControlApiImpl implements DeviceControlApi {

    /**
     * The Spring bean, for callers outside injection such as the desktop tool.
     */
    public static DeviceControlApiImpl getInstance() {
        // The bean is looked up in the Spring context on each call, so this works only once that
        // context has started.
        return SpringUtil.getBean(DeviceControlApiImpl.class);
    }
    
    /**
     * All three services are final and injected through the Lombok-generated constructor.
     */
    private final ControlParameterService controlParameterService;
    private final BatteryTestService batteryTestManager;
    private final ShutdownService shutdownService;
    
    @Override
    public List<UpsParaItem> getDeviceControlParameters(String deviceId) {
        return controlParameterService.getDeviceControlParameters(deviceId);
    }
    
    @Override
    public Map<String, List<List<UpsParaItem>>> getDeviceTableControlParameters(String deviceId) {
        return controlParameterService.getDeviceTableControlParameters(deviceId);
    }
    
    @Override
    public boolean checkControlParameters(List<UpsParaItem> supportedParameters, Map<String, String> setValueMap,
                                          List<String> invalidParams) {
        return controlParameterService.checkControlParameters(supportedParameters, setValueMap, invalidParams);
    }
    
    /**
     * Declares no checked exception, so the desktop tool can call it directly; an IOException goes
     * on as UncheckedIOException.
     */
    @Override
    public void setControlParameters(String deviceId, Map<String, String> setValueMap) {
        try {
            controlParameterService.setControlParameters(deviceId, setValueMap);
        } catch (IOException e) {
            // The original IOException stays as the cause, so callers can still unwrap it.
            throw new UncheckedIOException(e);
        }
    }
    
    @Override
    public void executeBatteryTest(BatteryTestDto batteryTestDto) {
        // A one-off test passes 1 as the first argument, no job id or task id, and false as the
        // last flag, so the device is never marked as skipped.
        batteryTestManager.executeBatteryTest(1, batteryTestDto.getTestAction(), batteryTestDto.getTestDuration(), batteryTestDto.getDeviceId(), null, null, false);
    }
    
    @Override
    public void executeScheduleBatteryTest(ScheduleBatteryTestDao dao, String taskId, Set<String> skipDevices) {
        for (String deviceId : dao.getDeviceIds()) {
            // Each device in the job gets its own call with 2, the job id and task id, and a flag
            // telling whether it is in skipDevices. For example, deviceIds [A, B] with skipDevices
            // {B} calls A with false and B with true. A null skipDevices would throw on the first
            // device.
            batteryTestManager.executeBatteryTest(2, dao.getTestAction(), dao.getTestDuration(), deviceId, dao.getJobId(), taskId, skipDevices.contains(deviceId));
        }
    }
    
    @Override
    public void executeScheduleShutdown(ScheduleShutdownDao dao, List<String> normalDeviceIds, Map<String, Integer> shutdownDelayTimeMap, String jobFlag) {
        shutdownService.executeScheduleShutdown(dao, normalDeviceIds, shutdownDelayTimeMap, jobFlag);
    }
    
    @Override
    public DeviceShutdownActionLogDao executeAcFailShutdown(String deviceId, int shutdownDelay) {
        return shutdownService.executeAcFailShutdown(deviceId, shutdownDelay);
    }
    
    @Override
    public boolean isSettingCommandQueueEmpty(String deviceId) {
        return controlParameterService.isSettingCommandQueueEmpty(deviceId);
    }

    /**
     * This and the following methods are not on DeviceControlApi; each passes the device id to the
     * matching ShutdownService method and returns its boolean result unchanged.
     */
    public boolean executeTurnOn(String deviceId) {
        return shutdownService.executeTurnOn(deviceId);
    }

    public boolean executeTurnOff(String deviceId) {
        return shutdownService.executeTurnOff(deviceId);
    }

    public boolean executeResetFactory(String deviceId) {
        return shutdownService.executeResetFactory(deviceId);
    }

    public boolean executeExportEvents(String deviceId) {
        return shutdownService.executeExportEvents(deviceId);
    }

    public boolean executeExportFaults(String deviceId) {
        return shutdownService.executeExportFaults(deviceId);
    }

    public boolean executeClearEvent(String deviceId) {
        return shutdownService.executeClearEvent(deviceId);
    }

    public boolean executeClearFault(String deviceId) {
        return shutdownService.executeClearFault(deviceId);
    }

    public boolean executeSetHMI(String deviceId) {
        return shutdownService.executeSetHMI(deviceId);
    }

    public boolean executeSetAgeFactor(String deviceId) {
        return shutdownService.executeSetAgeFactor(deviceId);
    }

    public void executeCalibration(CalibrationDto calibrationDto) {
        // Unpacks the DTO into calibration type, value and device id, in that order.
        shutdownService.executeCalibration(calibrationDto.getCalibrationType(), calibrationDto.getCalibrationValue(), calibrationDto.getDeviceId());

    }

    public void executeSetSerialNumber(String deviceId, String sn) {
        // These three setters pass the device id first and the value second, and return nothing,
        // unlike the boolean commands above.
        shutdownService.executeSetSerialNumber(deviceId,sn);
    }

    public void executeSetUUID(String deviceId, String UUID) {
        shutdownService.executeSetUUID(deviceId,UUID);
    }

    public void executeSetConnectString(String deviceId, String connectString) {
        shutdownService.executeSetConnectString(deviceId,connectString);
    }
}
