/*
 * Serves device warranty data through two endpoints. An administrator-only batch update writes
 * warranty records, and a query returns warranty alarm information. The update runs through
 * AssetDeviceService inside a transaction, and DeviceDataManager answers the query. Both endpoints
 * are rate-limited per client IP.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.warranty.BatchUpdateDeviceWarrantyDto;
import com.elneza.wp.bean.dto.warranty.QueryDeviceWarrantyDto;
import com.elneza.wp.bean.vo.warranty.DeviceWarrantyInfoVo;
import com.elneza.wp.businessService.DeviceDataManager;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.AssetDeviceService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * device warranty info controller
 **/

@RestController
@RequiredArgsConstructor
@Tag(name = "Warranty API")
@RequestMapping("/api/v1/warranty")
public class WarrantyController {

    /**
     * Writes the warranty changes for the batch update.
     */
    private final AssetDeviceService iAssetDeviceService;

    /**
     * Builds the warranty view returned by the alarms query.
     */
    private final DeviceDataManager deviceDataManager;

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @ApiLog(name = "batchUpdateDeviceWarranty", module = "Warranty", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Transactional(rollbackFor = Exception.class)
    @Operation(summary = "batch update device warranty (only for test)")
    @PostMapping("/batchUpdate")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> batchUpdateDeviceWarranty(@Validated @RequestBody BatchUpdateDeviceWarrantyDto dto) {
        // A false result from the service is turned into a thrown CustomException. The surrounding
        // transaction rolls back on any Exception, so whatever this call wrote is undone before
        // the error response.
        if (!iAssetDeviceService.batchUpdateDeviceWarranty(dto)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }
        return ResponseResult.success();
    }

    @Operation(summary = "Get devices warranty data")
    @GetMapping("/alarms")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<DeviceWarrantyInfoVo> getDeviceWarrantyAlarms(QueryDeviceWarrantyDto dto) {
        // Query conditions bind from request parameters, and the manager's result is wrapped as
        // success data. Unlike the update, this method carries no PreAuthorize annotation.
        return ResponseResult.successWithData(deviceDataManager.queryWarrantyInfo(dto));
    }

}
