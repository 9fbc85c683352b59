/*
 * Exposes REST endpoints for the remote devices used in shutdown configuration: paged listing, VM
 * lookup by cluster, single reads, add, batch edit, batch remove, and a VM criticality change.
 * Read endpoints pass straight through to AssetRemoteDeviceService. Write endpoints first ask
 * PermissionManager whether the caller is an admin of the device's area, then hand the work to
 * AssetRemoteDeviceCrudStrategyContext; SPS adds go to RemoteSpsManager instead, and criticality
 * changes write a single column through a MyBatis-Plus update wrapper. Every endpoint requires the
 * 'Normal' permission and is rate limited per IP with count 5 per time 1.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDevicePageDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDevicesDto;
import com.elneza.wp.bean.dto.assetRemoteDevice.VmCriticalityDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.PermissionManager;
import com.elneza.wp.businessService.RemoteSpsManager;
import com.elneza.wp.common.core.enums.shutdown.Criticality;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.strategy.context.AssetRemoteDeviceCrudStrategyContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "AssetRemoteDevice API")
@RestController
@RequestMapping("/api/v1/assetRemoteDevice")
@RequiredArgsConstructor
@Validated
public class AssetRemoteDeviceController {
    
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    /**
     * Performs the actual save, update and delete of remote devices; this controller only checks
     * permissions and existence before calling it.
     */
    private final AssetRemoteDeviceCrudStrategyContext crudStrategyContext;
    /**
     * Answers whether the current user is an admin of a given area id; every write path calls it
     * before changing data.
     */
    private final PermissionManager permissionManager;
    private final RemoteSpsManager remoteSpsManager;
    
    @Operation(summary = "get asset remote device list")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @GetMapping("/list")
    @ApiLog(name = "get asset remote device list", module = "RemoteDevice", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<AssetRemoteDeviceDao> list(@Validated(QueryGroup.class) AssetRemoteDevicePageDto assetRemoteDevicePageDto, PageQuery pageQuery) {
    // The filter DTO is bound from query parameters and validated with QueryGroup, and PageQuery
    // carries the paging values; the service returns the page already wrapped for the table
    // response.
    return iAssetRemoteDeviceService.queryPageList(assetRemoteDevicePageDto, pageQuery);
    }

    @Operation(summary = "get vms by clusterName")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @GetMapping("/vms")
    @ApiLog(name = "get vms by clusterName", module = "RemoteDevice", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<AssetRemoteDeviceDao>> getVmListByCluster(@RequestParam("clusterName") String clusterName){
        // clusterName is a required request parameter, so Spring rejects a request without it
        // before this method runs.
        return ResponseResult.successWithData(iAssetRemoteDeviceService.getVmListByCluster(clusterName));
    }
    
    @Operation(summary = "get asset remote device information")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @GetMapping
    @ApiLog(name = "get asset remote device information", module = "RemoteDevice", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<AssetRemoteDeviceDao> getInfo(@RequestParam("id") String id) {
        // The id is required, and whatever the service returns for it, including null, is wrapped
        // as success data.
        return ResponseResult.successWithData(iAssetRemoteDeviceService.getInfo(id));
    }
    
    @Operation(summary = "Add AssetRemoteDevice")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @PostMapping
    @ApiLog(name = "Add AssetRemoteDevice", module = "RemoteDevice", businessType = BusinessType.INSERT, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult addAssetRemoteDevice(@Validated(AddGroup.class) @RequestBody AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // 仅具有区域管理员权限的用户才能增删shutdown配置
        if (!permissionManager.hasAdminPermissionForArea(assetRemoteDeviceDto.getAreaId())) {
            // For an add, the area is taken from the request body, because no stored record exists
            // yet.
            return ResponseResult.fromErrorCode(ResultCode.AREA_NO_ADMIN_PERMISSION);
        }
        // Objects.equals is null-safe, so a request without a shutdownType is not treated as SPS
        // and falls through to the normal save.
        if (Objects.equals(assetRemoteDeviceDto.getShutdownType(), ShutdownType.SPS.getValue())) {
            // For the SPS type the result of searchSps is returned as the response data, and
            // crudStrategyContext.save is not called.
            return ResponseResult.successWithData(remoteSpsManager.searchSps(assetRemoteDeviceDto));
        }
        crudStrategyContext.save(assetRemoteDeviceDto);
        return ResponseResult.success();
    }
    /**
     * Batch edit runs in one transaction with rollbackFor Exception, so an exception thrown for a
     * later item also undoes updates already made for earlier items, as long as they share this
     * transaction.
     */
    @Operation(summary = "Edit Asset Remote Device")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @PutMapping
    @ApiLog(name = "Edit Asset Remote Device", module = "RemoteDevice", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Transactional(rollbackFor = Exception.class)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> edit(@Validated(UpdateGroup.class) @NotNull @RequestBody AssetRemoteDevicesDto assetRemoteDevicesDto) {
        // A null or empty device list is rejected up front, so an empty batch never reports
        // success.
        if (CollectionUtils2.isEmpty(assetRemoteDevicesDto.getAssetRemoteDevices())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_NOT_MEET_SPEC);
        }

        // Items are handled in request order, and the first failure throws out of the loop, which
        // stops the remaining items.
        assetRemoteDevicesDto.getAssetRemoteDevices().forEach(assetRemoteDeviceDto -> {
            // The requested area is checked only when one is given; a blank areaId skips this
            // check.
            if (StringUtil.isNotBlank(assetRemoteDeviceDto.getAreaId())) {
                // 仅具有区域管理员权限的用户才能增删shutdown配置
                if (!permissionManager.hasAdminPermissionForArea(assetRemoteDeviceDto.getAreaId())) {
                    throw new CustomException(ResultCode.AREA_NO_ADMIN_PERMISSION);
                }
            }

            // The stored record is loaded so that permission is also checked against its current
            // area. For example, moving a device from area A to area B needs admin rights on both
            // B (checked above) and A (checked below).
            AssetRemoteDeviceDao remoteVm = iAssetRemoteDeviceService.getById(assetRemoteDeviceDto.getId());
            if (Objects.isNull(remoteVm)) {
                throw new CustomException(ResultCode.REMOTE_DEVICE_NOT_EXIST);
            }

            // 仅具有区域管理员权限的用户才能增删shutdown配置
            if (!permissionManager.hasAdminPermissionForArea(remoteVm.getAreaId())) {
                throw new CustomException(ResultCode.AREA_NO_ADMIN_PERMISSION);
            }
            // The strategy receives both the stored entity and the incoming DTO, so it can compare
            // old and new values.
            crudStrategyContext.update(remoteVm, assetRemoteDeviceDto);
        });
        return ResponseResult.success();
    }

    @Operation(summary = "remove remote devices of shutdown")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @DeleteMapping
    @ApiLog(name = "remove", module = "RemoteDevice", businessType = BusinessType.DELETE, isSaveLog = true)
    @Transactional(rollbackFor = Exception.class)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> remove(@RequestParam List<String> ids) {
        // Every id must exist and belong to an area the caller administers; a single failure
        // throws and rolls back deletions already made in this request.
        ids.forEach(id -> {
            AssetRemoteDeviceDao remoteDevice = iAssetRemoteDeviceService.getById(id);
            if (Objects.isNull(remoteDevice)) {
                throw new CustomException(ResultCode.REMOTE_DEVICE_NOT_EXIST);
            }

            // 仅具有区域管理员权限的用户才能增删shutdown配置
            if (!permissionManager.hasAdminPermissionForArea(remoteDevice.getAreaId())) {
                throw new CustomException(ResultCode.AREA_NO_ADMIN_PERMISSION);
            }

            crudStrategyContext.delete(remoteDevice);
        });
        return ResponseResult.success();
    }
    
    @PutMapping("/criticality")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "update vm criticality")
    @ApiLog(name = "update vm criticality", module = "RemoteDevice", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> edit(@Validated(UpdateGroup.class) @NotNull @RequestBody VmCriticalityDto vmCriticalityDto) {
        AssetRemoteDeviceDao assetRemoteDevice = iAssetRemoteDeviceService.getById(vmCriticalityDto.getId());
        if (Objects.isNull(assetRemoteDevice)) {
            return ResponseResult.fromErrorCode(ResultCode.REMOTE_DEVICE_NOT_EXIST);
        }

        if (!permissionManager.hasAdminPermissionForArea(assetRemoteDevice.getAreaId())) {
            return ResponseResult.fromErrorCode(ResultCode.AREA_NO_ADMIN_PERMISSION);
        }

        // Devices whose current criticality is INFRA_V_CENTER or INFRA_WP cannot be moved to a
        // different value. A blank current value skips this rule.
        if (StringUtil.isNotBlank(assetRemoteDevice.getCriticality())
                && ObjectUtil.notEqual(assetRemoteDevice.getCriticality(), vmCriticalityDto.getCriticality())
                && StringUtil.isOneOf(assetRemoteDevice.getCriticality(), Criticality.INFRA_V_CENTER.getValue(), Criticality.INFRA_WP.getValue())) {
            throw new CustomException(ResultCode.DEVICE_INFRA_NOT_ALLOW_MODIFY);
        }

        // Only CRITICAL or UNCRITICAL are accepted, and a null value is rejected here. Tracing an
        // infra device: current INFRA_WP with a requested INFRA_WP passes the rule above, because
        // the values are equal, but fails here with COMMON_PARAMETER_INVALID.
        if (!Criticality.CRITICAL.getValue().equals(vmCriticalityDto.getCriticality()) && !Criticality.UNCRITICAL.getValue().equals(vmCriticalityDto.getCriticality())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID);
        }

        // Only the criticality column of the row with the given id is set; the other columns of
        // that row are left unchanged.
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda().set(AssetRemoteDeviceDao::getCriticality, vmCriticalityDto.getCriticality()).eq(AssetRemoteDeviceDao::getId, vmCriticalityDto.getId());
        iAssetRemoteDeviceService.update(updateWrapper);
        return ResponseResult.success();
    }
}
