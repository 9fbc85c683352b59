/*
 * Serves reads and writes of device control parameters, plus battery test commands, under
 * /api/v1/deviceControl. Each endpoint first asks PermissionManager whether the caller may act on
 * the target device or devices. If the check fails, it returns a COMMON_NO_PERMISSION result and
 * never calls DeviceControlManager. Reading parameters needs the READ_ONLY level, while setting
 * parameters and sending test commands need the ADMIN level. The check must stay ahead of the
 * manager call, because the manager call is what changes the device. The write and test endpoints
 * are logged with isSaveLog enabled.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.dto.deviceControl.DeviceBatchSettingDto;
import com.elneza.wp.bean.model.UpsParaItem;
import com.elneza.wp.businessService.DeviceControlManager;
import com.elneza.wp.businessService.PermissionManager;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Device Control Controller
 */
@RestController
@Tag(name = "DeviceControl API", description = "Device setting or control command APIs")
@RequestMapping("/api/v1/deviceControl")
@RequiredArgsConstructor
public class DeviceControlController {

    /**
     * Carries out the parameter reads, parameter writes and test commands once access has been
     * granted.
     */
    private final DeviceControlManager deviceControlManager;

    /**
     * Decides access per device by area permission level, and is consulted before every manager
     * call in this class.
     */
    private final PermissionManager permissionManager;

    /**
     * Get current device system control parameters by deviceId
     */
    @Operation(summary = "Query the system control parameters of a single device")
    @GetMapping("/setting/{deviceId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<UpsParaItem>> getDeviceSysControlParameters(
            @PathVariable String deviceId){
        // The READ_ONLY level is enough for viewing; the check is given the level's numeric value,
        // not the enum.
        if(!permissionManager.hasDevicePermission(deviceId, AreaPermissionLevel.READ_ONLY.getValue())) {
            // Denial is returned as a normal response carrying an error code rather than thrown as
            // an exception.
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }
        // The manager returns the device's parameters as a list of UpsParaItem entries, wrapped
        // here as success data.
        return ResponseResult.successWithData(deviceControlManager.getParams(deviceId));
    }

    /**
     * Modify the control parameters of a single device
     *
     * @param deviceId the device to modify control parameters
     * @param valueMap a map list of device control params
     * @return ResponseResult
     * @throws IOException exception
     */
    @ApiLog(name = "set DeviceControl Parameters",
            module = "DeviceControl",
            businessType = BusinessType.UPDATE,
            isSaveLog = true)
    @Operation(summary = "Set the control parameters of a single device")
    @PostMapping("/setting/{deviceId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> setDeviceControlParameters(
            @PathVariable String deviceId,
            @RequestBody Map<String, String> valueMap) throws IOException {
        // Changing parameters requires the ADMIN level on the device, which is higher than the
        // level needed to read them.
        if(!permissionManager.hasDevicePermission(deviceId, AreaPermissionLevel.ADMIN.getValue())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }
        // The string-to-string map goes to the manager unchanged, and any IOException it raises
        // propagates out of the endpoint.
        deviceControlManager.setParams(deviceId, valueMap);
        return ResponseResult.success();
    }


    /**
     * Batch modify device control parameters
     *
     * @param deviceBatchSettingDto device control params
     * @return ResponseResult
     * @throws IOException exception
     */
    @ApiLog(name = "set DeviceControl Parameters",
            module = "DeviceControl",
            businessType = BusinessType.UPDATE,
            isSaveLog = true)
    @Operation(summary = "Set the control parameters of a single device")
    @PostMapping("/setting/batchSet")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> batchSetDeviceControlParameters(@RequestBody DeviceBatchSettingDto deviceBatchSettingDto) throws IOException {
        // Every listed device is checked in one call; if that check fails, the manager is never
        // called, so none of the devices is changed.
        if(!permissionManager.hasAdminPermissionForDevices(deviceBatchSettingDto.getDeviceIds())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }
        // The whole DTO is passed on, including the device ids that were just checked.
        deviceControlManager.setParamsInBatch(deviceBatchSettingDto);
        return ResponseResult.success();
    }

    /**
     * Execute or cancel the battery test of the specified device
     *
     * @param batteryTestDto battery test command
     * @return ResponseResult
     */
    @ApiLog(name = "executeBatteryTest",
            module = "DeviceControl",
            businessType = BusinessType.UPDATE,
            isSaveLog = true)
    @Operation(summary = "Send a test command to a single device or cancel a test")
    @PostMapping("/test")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> executeBatteryTest(@Validated @RequestBody BatteryTestDto batteryTestDto) {
        // Uses the device id taken from the validated body, and requires the ADMIN level, as the
        // parameter writes do.
        if(!permissionManager.hasDevicePermission(batteryTestDto.getDeviceId(), AreaPermissionLevel.ADMIN.getValue())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }
        // The DTO is passed on whole, and the manager interprets the command it carries.
        deviceControlManager.startBatteryTest(batteryTestDto);
        return ResponseResult.success();
    }
}
