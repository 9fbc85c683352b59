/*
 * Eager singleton facade for device control; every call is keyed by device id or a DTO carrying
 * one. ControlParameterService handles listing, validating and writing parameters, and reports
 * whether the setting queue is empty. BatteryTestService handles battery tests. ShutdownService
 * handles power, bypass, event and fault, calibration and identity commands. The facade only
 * unpacks DTOs, fixes a few arguments and turns the IOException from parameter writes into an
 * unchecked exception.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.dto.deviceControl.CalibrationDto;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.comms.service.BatteryTestService;
import com.elneza.wp.comms.service.ControlParameterService;
import com.elneza.wp.comms.service.ShutdownService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DeviceControlApiImpl {

    private static DeviceControlApiImpl instance = new DeviceControlApiImpl();
    /**
     * Both service references are captured once, at class initialization, while ShutdownService is
     * fetched again on each call.
     */
    private static ControlParameterService controlParameterService = ControlParameterService.getInstance();

    private static BatteryTestService batteryTestManager = BatteryTestService.getInstance();

    public static DeviceControlApiImpl getInstance() {
        return instance;
    }

    //获取设备支持的控制参数
    public List<UpsParaItem> getDeviceControlParameters(String deviceId) {
        return controlParameterService.getDeviceControlParameters(deviceId);
    }

    //检测设置的控制参数内容是否有效
    public boolean checkControlParameters(List<UpsParaItem> supportedParameters, Map<String, String> setValueMap, List<String> invalidParams) {
        // The caller's invalidParams list goes straight to the service; this method neither clears
        // it nor reads it.
        return controlParameterService.checkControlParameters(supportedParameters, setValueMap, invalidParams);
    }

    //设置设备的控制参数
    public void setControlParameters(String deviceId, Map<String, String> setValueMap) {
        // An IOException is printed and rethrown unchecked, so the caller knows the values were not sent.
        try {
            controlParameterService.setControlParameters(deviceId, setValueMap);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void executeBatteryTest(BatteryTestDto batteryTestDto) {
        // Only the action, duration and device id come from the DTO; the first argument is fixed
        // at 1, the next two are null and the last is false.
        batteryTestManager.executeBatteryTest(1,batteryTestDto.getTestAction(), batteryTestDto.getTestDuration(), batteryTestDto.getDeviceId(), null, null, false);
    }

    public boolean executeAcFailShutdown(String deviceId, int shutdownDelay) {
        // The shutdown delay is passed through unchecked, and the boolean result is returned as
        // the service gives it.
        return ShutdownService.getInstance().executeAcFailShutdown(deviceId, shutdownDelay);
    }

    public boolean executeTurnOn(String deviceId) {
        // This and every command method below it that returns boolean hand back the
        // ShutdownService result unchanged.
        return ShutdownService.getInstance().executeTurnOn(deviceId);
    }

    public boolean executeTurnOff(String deviceId) {
        return ShutdownService.getInstance().executeTurnOff(deviceId);
    }

    public boolean executeBypassTransfer(String deviceId) {
        return ShutdownService.getInstance().executeBypassTransfer(deviceId);
    }

    public boolean executeResetFactory(String deviceId) {
        return ShutdownService.getInstance().executeResetFactory(deviceId);
    }

    public boolean executeExportEvents(String deviceId) {
        return ShutdownService.getInstance().executeExportEvents(deviceId);
    }

    public boolean executeExportFaults(String deviceId) {
        return ShutdownService.getInstance().executeExportFaults(deviceId);
    }

    public boolean executeClearEvent(String deviceId) {
        return ShutdownService.getInstance().executeClearEvent(deviceId);
    }

    public boolean executeClearFault(String deviceId) {
        return ShutdownService.getInstance().executeClearFault(deviceId);
    }

    public boolean executeSetHMI(String deviceId) {
        return ShutdownService.getInstance().executeSetHMI(deviceId);
    }

    public boolean executeSetAgeFactor(String deviceId) {
        return ShutdownService.getInstance().executeSetAgeFactor(deviceId);
    }

    public void executeCalibration(CalibrationDto calibrationDto) {
        // The DTO is unpacked in the order type, value, device id, which differs from the
        // device-id-first order of the other commands.
        ShutdownService.getInstance().executeCalibration(calibrationDto.getCalibrationType(), calibrationDto.getCalibrationValue(), calibrationDto.getDeviceId());

    }

    public void executeSetSerialNumber(String deviceId, String sn) {
        // This and the two setters below are void, so any outcome from ShutdownService does not
        // reach the caller.
        ShutdownService.getInstance().executeSetSerialNumber(deviceId,sn);
    }

    public void executeSetUUID(String deviceId, String UUID) {
        ShutdownService.getInstance().executeSetUUID(deviceId,UUID);
    }

    public void executeSetConnectString(String deviceId, String connectString) {
        ShutdownService.getInstance().executeSetConnectString(deviceId,connectString);
    }

    public boolean isSettingCommandQueueEmpty(String deviceId) {
        // Queue state comes from ControlParameterService, the same service that accepts parameter
        // writes.
        return controlParameterService.isSettingCommandQueueEmpty(deviceId);
    }

    private DeviceControlApiImpl() {
    }
}
