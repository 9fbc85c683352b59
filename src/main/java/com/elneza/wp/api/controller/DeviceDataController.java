/*
 * Provides read-only access to device data, device history events and per-area overviews under
 * /api/v1/deviceData. The device list, single-device and overview endpoints require the Normal
 * permission through the ps bean, and the event list carries no such annotation. Device and
 * overview queries go to DeviceDataManager, while history events go to DeviceHistoryManager. The
 * controller returns their results without changing them.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.assetdevice.QueryDeviceDataApiDto;
import com.elneza.wp.bean.dto.deviceData.QueryDeviceDataOverview;
import com.elneza.wp.bean.dto.history.QueryHistoryEventApiDto;
import com.elneza.wp.bean.vo.deviceData.DeviceDataVo;
import com.elneza.wp.bean.vo.deviceData.DeviceEventVo;
import com.elneza.wp.bean.vo.overview.AreaDeviceOverviewVo;
import com.elneza.wp.businessService.DeviceDataManager;
import com.elneza.wp.businessService.DeviceHistoryManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Device data Controller
 */
@RestController
@Tag(name = "DeviceData API")
@RequestMapping("/api/v1/deviceData")
@RequiredArgsConstructor
public class DeviceDataController {

    /**
     * Serves the device list, single-device lookups and area overviews.
     */
    private final DeviceDataManager deviceDataManager;

    /**
     * Serves only the history event list.
     */
    private final DeviceHistoryManager deviceHistoryManager;

    /**
     * get paged device list
     * @param deviceDataApiDto dto
     * @param pageQuery page query
     * @return list with pagination
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Query the list of device details by page")
    @GetMapping("/detail/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<DeviceDataVo> pageList(@Validated(QueryGroup.class) QueryDeviceDataApiDto deviceDataApiDto, PageQuery pageQuery){
        // Filters are bound from query parameters and validated under QueryGroup, and paging comes
        // from PageQuery; the manager's page is returned as is.
        return deviceDataManager.queryDeviceDataPage(deviceDataApiDto, pageQuery);
    }

    /**
     * get paged device history event list
     *
     * @param historyEventApiDto dto
     * @param pageQuery          page query
     * @return list with pagination
     */
    @Operation(summary = "Query the list of device history events by page")
    @GetMapping("/event/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<DeviceEventVo> pageActiveEventList(@Validated(QueryGroup.class)QueryHistoryEventApiDto historyEventApiDto, PageQuery pageQuery) {
        // Events come from the history manager rather than the data manager, and the filters are
        // validated under QueryGroup, as the device list's are.
        return deviceHistoryManager.queryDeviceEvents(historyEventApiDto, pageQuery);
    }

    /**
     * 获取单个设备实体
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Query a single device data")
    @GetMapping("/detail/{deviceId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<DeviceDataVo> getDeviceData(@PathVariable String deviceId) {
        // The manager's result for the path id is wrapped as success data.
        return ResponseResult.successWithData(deviceDataManager.findDeviceData(deviceId));
    }

    /**
     * Area devices overview data
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Area devices overview data")
    @GetMapping("/overview")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<AreaDeviceOverviewVo>> getDeviceOverview(QueryDeviceDataOverview queryDeviceDataOverview) {
        // The overview filter is bound from request parameters without validation, unlike the two
        // list queries.
        return ResponseResult.successWithData(deviceDataManager.queryAreaOverview(queryDeviceDataOverview));
    }
}
