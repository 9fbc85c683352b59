/*
 * Serves the REST endpoints under /api/v1/assetCompositeDevice for paging, reading, creating,
 * updating and deleting composite devices, and for adding member devices to a composite or
 * removing them. Each handler hands its input to AssetCompositeDeviceService and returns a
 * ResponseResult, except the page list, which returns the service's TableDataInfo as is. One DTO
 * type serves several requests, and the validation group on each handler picks which of its
 * constraints apply. Every handler checks the 'Normal' permission except the add-devices handler,
 * which checks 'SysAdmin'. Every handler carries the same IP-keyed Limiter settings.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.assetCompositeDevice.AssetCompositeDeviceDto;
import com.elneza.wp.bean.entity.AssetCompositeDeviceDao;
import com.elneza.wp.bean.vo.assetCompositeGroup.AssetCompositeDeviceVo;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.validator.group.AddDevicesGroup;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.core.validator.group.RemoveDeviceGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AssetCompositeDeviceService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "AssetCompositeDevice API", description = "Composite Device Asset management APIs")
@RequestMapping("/api/v1/assetCompositeDevice")
@RequiredArgsConstructor
public class AssetCompositeDeviceController {
    
    /**
     * The service that every handler calls, set by the constructor that Lombok generates for final
     * fields.
     */
    private final AssetCompositeDeviceService iAssetCompositeDeviceService;


    @Operation(summary = "area page list")
    @GetMapping("/list")
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "PageList", module = "Area", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<AssetCompositeDeviceDao> pageList(@Validated(QueryGroup.class) AssetCompositeDeviceDto dto, PageQuery pageQuery) {
        // Spring binds both dto and pageQuery from the query string, and dto is checked against
        // the QueryGroup constraints. The page object goes back unwrapped, so this response does
        // not have the ResponseResult shape that the other handlers use.
        return iAssetCompositeDeviceService.selectPage(dto, pageQuery);
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "get composite device detail")
    @GetMapping
    @ApiLog(name = "get composite device detail", module = "AssetCompositeDevice", businessType = BusinessType.SELECT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<AssetCompositeDeviceVo> info(@Validated(QueryGroup.class) @RequestParam String compositeId) {
        // compositeId is a required query parameter, so a request without it fails before the
        // service is called. The detail VO the service returns becomes the data of a success
        // result.
        return ResponseResult.successWithData(iAssetCompositeDeviceService.getDetail(compositeId));
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "add composite device")
    @PostMapping
    @ApiLog(name = "add composite device", module = "AssetCompositeDevice", businessType = BusinessType.INSERT)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> add(@Validated(AddGroup.class) @RequestBody AssetCompositeDeviceDto dto) {
        // The body has already passed the AddGroup constraints here. The caller gets an empty
        // success and no id for the new record.
        iAssetCompositeDeviceService.create(dto);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "update composite device")
    @PutMapping
    @ApiLog(name = "update composite device", module = "AssetCompositeDevice", businessType = BusinessType.UPDATE)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> update(@Validated(UpdateGroup.class) @RequestBody AssetCompositeDeviceDto dto) {
        // Runs the UpdateGroup constraints on the body before the service applies the change. The
        // result is a success with no data.
        iAssetCompositeDeviceService.update(dto);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "remove composite device", module = "AssetCompositeDevice", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "remove composite device")
    @DeleteMapping
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@RequestParam List<String> ids) {
        // ids is a required query parameter. Spring fills the list from repeated parameters or
        // from a comma-separated value, so ?ids=a&ids=b and ?ids=a,b give the same two-element
        // list. No validation group is applied to the ids.
        iAssetCompositeDeviceService.deleteByIds(ids);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "remove device from composite", module = "AssetCompositeDevice", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "remove device from composite")
    @DeleteMapping("remove-device-from-composite")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> removeFromAssetCompositeDevice(@Validated(RemoveDeviceGroup.class) @RequestBody AssetCompositeDeviceDto dto) {
        // This DELETE reads a JSON body, checked against RemoveDeviceGroup, so clients must send a
        // body with the request. The path has no leading slash, but Spring still joins it as
        // /api/v1/assetCompositeDevice/remove-device-from-composite.
        iAssetCompositeDeviceService.removeDevices(dto);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Operation(summary = "update composite device")
    @PostMapping("/addDevice")
    @ApiLog(name = "add devices to composite device", module = "AssetCompositeDevice", businessType = BusinessType.UPDATE)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> addDevicesToCompositeDevice(@Validated(AddDevicesGroup.class) @RequestBody AssetCompositeDeviceDto dto) {
        // Requires 'SysAdmin' instead of 'Normal'. The body is checked against AddDevicesGroup,
        // and the call is logged as an UPDATE of the composite.
        iAssetCompositeDeviceService.addDevices(dto);
        return ResponseResult.success();
    }
}
