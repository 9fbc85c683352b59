/*
 * Serves the REST endpoints under /api/v1/assetDevice for listing, editing, searching, adding,
 * deleting and activating devices, for reading power sources, and for uploading a voice file that
 * speaks a device's name. Listing, power sources, search, batch add, deletion and activation go
 * through DeviceManager. Single edits, sort-order updates and device lookup use
 * AssetDeviceService, and FileService stores the uploaded voice audio. A search is started by POST
 * /search with the current user's id, and its progress is read back from GET /search/status, which
 * also goes through DeviceManager. Only the page list and the voice upload carry @PreAuthorize,
 * and the SPS power-source list is marked @PermitAll.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.assetdevice.AssetDeviceSortOrderDto;
import com.elneza.wp.bean.dto.assetdevice.AssetDeviceUpdateDto;
import com.elneza.wp.bean.dto.assetdevice.BatchActivateDevicesDto;
import com.elneza.wp.bean.dto.assetdevice.BatchAddDevicesDto;
import com.elneza.wp.bean.dto.assetdevice.QueryDeviceApiDto;
import com.elneza.wp.bean.dto.assetdevice.SearchDeviceDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.vo.assetdevice.AssetDeviceVo;
import com.elneza.wp.bean.vo.assetdevice.AssetPowerSourceVo;
import com.elneza.wp.businessService.DeviceManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.comms.search.data.SearchResult;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.FileService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;
import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Tag(name = "AssetDevice API")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/assetDevice")
public class AssetDeviceController {

    /**
     * Used for single-record updates, batch sort-order changes, and the id lookup and save in the
     * voice upload.
     */
    private final AssetDeviceService iAssetDeviceService;
    /**
     * Carries most handlers: listing, power sources, search and its status, batch add, deletion
     * and activation.
     */
    private final DeviceManager deviceManager;
    /**
     * Stores the uploaded voice audio and returns its path.
     */
    private final FileService iFileService;

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Device page list")
    @GetMapping("/list")
    @ApiLog(name = "page list", module = "Asset Device", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<AssetDeviceVo> pageList(@Validated(QueryGroup.class) QueryDeviceApiDto dto, PageQuery pageQuery) {
        // The list comes from DeviceManager, not the service, and is returned as an unwrapped page
        // of AssetDeviceVo. Filters bind from the query string and are checked against QueryGroup.
        return deviceManager.listDevices(dto, pageQuery);
    }

    @PermitAll
    @ApiLog(name = "ups list for sps", module = "Asset Device", businessType = BusinessType.SELECT)
    @Operation(summary = "ups list for sps")
    @GetMapping("/upslistForsps")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<AssetPowerSourceVo>> getUpsListForSps() {
        // Takes no parameters and is marked @PermitAll, so no permission expression guards it. It
        // returns the same AssetPowerSourceVo type as /powerSources, but through a separate
        // manager method.
        return ResponseResult.successWithData(deviceManager.getPowerSourcesForSps());
    }

    @ApiLog(name = "getPowerSources", module = "Asset Device", businessType = BusinessType.SELECT)
    @Operation(summary = "getPowerSources")
    @GetMapping("/powerSources")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<AssetPowerSourceVo>> getPowerSources(@RequestParam(required = false) List<String> areaIds, @RequestParam(required = false) boolean includeSubArea) {
        // When areaIds is absent, null is passed to the manager. The primitive includeSubArea
        // becomes false when absent, because Spring maps a missing boolean to false instead of
        // failing.
        return ResponseResult.successWithData(deviceManager.getPowerSources(areaIds, includeSubArea));
    }

    @ApiLog(name = "update", module = "Asset Device", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update asset device")
    @PatchMapping("/edit")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> edit(@Validated(UpdateGroup.class) @RequestBody AssetDeviceUpdateDto dto) {
        // A null body yields a COMMON_PARAMETER_INVALID error result, and the service is not
        // called.
        if(Objects.isNull(dto)) return ResponseResult.fromErrorCode(ResultCode.COMMON_PARAMETER_INVALID);
        iAssetDeviceService.updateByDto(dto);
        return ResponseResult.success();
    }

    @ApiLog(name = "batch edit sort order", module = "Asset Device", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "batch edit asset device sort order")
    @PatchMapping("/sortOrder/batchEdit")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> batchEditSortOrder(@Valid @RequestBody List<AssetDeviceSortOrderDto> dtoList) {
        // The whole list goes to the service in one call, so the service decides what happens with
        // an empty list or repeated device ids.
        iAssetDeviceService.batchUpdateSortOrder(dtoList);
        return ResponseResult.success();
    }

    @ApiLog(name = "search", module = "Asset Device", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "search asset device")
    @PostMapping("/search")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> search(@Validated @RequestBody SearchDeviceDto searchDeviceDto) {
        // The manager builds the ResponseResult itself, and the current user's id from
        // LoginUserHolder goes along with the request. The call is logged as INSERT and saved to
        // the log. Progress is read through /search/status.
        return deviceManager.searchDevices(searchDeviceDto, LoginUserHolder.getUserId());
    }

    @Operation(description = "batch add asset device manually(only for test)", hidden = true)
    @PostMapping("/batchAdd")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> add(@Validated @RequestBody BatchAddDevicesDto dto) {
        // hidden = true keeps this endpoint out of the API docs, and it has no ApiLog. The devices
        // are added with the current user's id.
        deviceManager.batchAddDevices(dto, LoginUserHolder.getUserId());
        return ResponseResult.success();
    }

    @ApiLog(name = "search status", module = "Asset Device", businessType = BusinessType.SELECT)
    @Operation(summary = "get search status")
    @GetMapping("/search/status")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<SearchResult> getSearchStatus() {
        // Returns the manager's ResponseResult as is, holding the SearchResult of the search
        // started through /search.
        return deviceManager.getSearchStatus();
    }

    @ApiLog(name = "batch Delete", module = "Asset Device", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "batch delete device")
    @DeleteMapping("/batchDelete")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<String> batchDeleteDevices(@RequestBody List<String> deviceIds) {
        int deletedCount = deviceManager.deleteDevices(deviceIds);
        // The count from the manager goes into the message text. For example, 3 gives "3 devices
        // have been deleted.".
        return ResponseResult.successWithData(String.format("%d devices have been deleted.", deletedCount));
    }

    @ApiLog(name = "Delete devices by areaId", module = "Asset Device", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "Delete devices by areaId")
    @DeleteMapping("")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<String> deleteDevicesByAreaId(@Valid @NotBlank @RequestParam("areaId") String areaId) {
        // areaId must be a non-blank query parameter, and @DeleteMapping("") maps the handler to
        // the controller's base path. The count of deleted devices goes into the same message
        // format as the batch delete.
        int deletedCount = deviceManager.deleteDevicesByArea(areaId);
        return ResponseResult.successWithData(String.format("%d devices have been deleted.", deletedCount));
    }

    @ApiLog(name = "batch activate or inactivate devices", module = "Asset Device", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "batch activate or inactivate devices")
    @PatchMapping("/batchActivate")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> batchActivateDevices(@Valid @RequestBody BatchActivateDevicesDto dto) {
        deviceManager.batchActivateDevices(dto);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "upload device name voice file")
    @PostMapping(value = "/uploadDeviceName", consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_OCTET_STREAM_VALUE})
    @ApiLog(name = "upload device name voice file", module = "Asset Device", businessType = BusinessType.IMPORT, isSaveLog = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> uploadDeviceName(@RequestPart(value = "file", required = false) MultipartFile file, @RequestParam("deviceId") String deviceId) {
        // Even after the 'SysAdmin' permission check passes, the caller must also pass the
        // super-admin test, or COMMON_NO_PERMISSION is thrown.
        if(LoginUserHolder.isNotSuperAdmin()) throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        AssetDeviceDao device = iAssetDeviceService.getById(deviceId);
        // The device is looked up before the upload, so an unknown id throws DEVICE_NOT_EXIST
        // before FileService is called.
        if(Objects.isNull(device)) throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        // The file part is optional, and the upload is filed under the "deviceName" category with
        // the device id.
        String uploadFilePath = iFileService.uploadVoice(file, "deviceName", deviceId);
        // The record is updated only when the upload returns a non-empty path. The stored name
        // comes from the device id, not from that path, so id "A12" gives "A12.wav". An empty path
        // still returns success with the record left unchanged.
        if (StringUtil.isNotEmpty(uploadFilePath)) {
            device.setVoiceFileName(device.getId() + ".wav");
            iAssetDeviceService.updateById(device);
        }
        return ResponseResult.success();
    }
}
