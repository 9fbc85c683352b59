/*
 * Handles updates, lookups and connection tests for device credentials under
 * /api/v1/deviceCredential. The updates and the connection test go through
 * DeviceCredentialManager, while the single-device lookup reads directly from
 * DeviceCredentialService. The single update binds the request body to the DeviceCredentialDao
 * entity, validates it under UpdateGroup, and returns whatever the manager's update produces. The
 * batch update uses a dedicated DTO, validated under the same group, and returns no data. Each
 * endpoint carries the per-IP rate limit.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.credential.UpdateDeviceCredentialDto;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.vo.credential.DeviceCredentialVo;
import com.elneza.wp.businessService.DeviceCredentialManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.DeviceCredentialService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Device Credential Controller
 */
@RestController
@Tag(name = "DeviceCredential API", description = "Device credential management APIs")
@RequestMapping("/api/v1/deviceCredential")
@RequiredArgsConstructor
public class DeviceCredentialController {

    /**
     * The read side, used only by the lookup endpoint.
     */
    private final DeviceCredentialService iDeviceCredentialService;

    /**
     * Used by the single update, the batch update and the connection test.
     */
    private final DeviceCredentialManager deviceCredentialManager;

    /**
     * Update a device credential
     *
     * @param dto the credential save DTO
     * @return ResponseResult
     */
    @ApiLog(name = "updateCDeviceCredential",
            module = "DeviceCredential",
            businessType = BusinessType.UPDATE,
            isSaveLog = true)
    @Operation(summary = "Update Device Credential")
    @PatchMapping("/update")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult updateCDeviceCredential(
            @Validated(UpdateGroup.class) @RequestBody DeviceCredentialDao dto) {
        // The raw ResponseResult type lets the manager's return value go out as data, whatever its
        // type.
        return ResponseResult.successWithData(deviceCredentialManager.updateCredential(dto));
    }

    /**
     * Update the credentials of several devices
     *
     * @param dto the batch credential update DTO
     * @return ResponseResult
     */
    @ApiLog(name = "batchUpdateCDeviceCredential",
            module = "batch update device credential",
            businessType = BusinessType.UPDATE,
            isSaveLog = true)
    @Operation(summary = "batch update device credential")
    @PatchMapping("/batchUpdate")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> batchUpdate(
            @Validated(UpdateGroup.class) @RequestBody UpdateDeviceCredentialDto dto) {
        // All devices named in the DTO are updated through a single manager call, and only success
        // is returned.
        deviceCredentialManager.saveCredentialsForDevices(dto);
        return ResponseResult.success();
    }

    /**
     * Get a credential by device id
     *
     * @param deviceId the device id by which to get the credential
     * @return ResponseResult
     */
    @ApiLog(name = "getDeviceCredential",
            module = "Device Credential",
            businessType = BusinessType.SELECT)
    @Operation(summary = "Query Device Credential by device ID")
    @GetMapping("/{deviceId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<DeviceCredentialVo> getCredential(@PathVariable String deviceId) {
        // The service's result is wrapped as success data without any change in this class.
        return ResponseResult.successWithData(iDeviceCredentialService.getCredentialByDeviceId(deviceId));
    }

    /**
     * Test a credential
     *
     * @param dao the credential to test
     * @return ResponseResult
     */
    @ApiLog(name = "test credential connection",
            module = "Device Credential",
            businessType = BusinessType.SELECT)
    @Operation(summary = "test credential connection")
    @PostMapping("/testConnection")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> testConnection(@RequestBody DeviceCredentialDao dao) {
        // The body is not validated here, and the manager's boolean is sent inside a success
        // response, so a failed connection still arrives as a successful result carrying false.
        return ResponseResult.successWithData(deviceCredentialManager.testCredential(dao));
    }
}
