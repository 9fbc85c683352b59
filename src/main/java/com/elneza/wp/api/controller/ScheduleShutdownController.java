/*
 * Serves HTTP endpoints under /api/v1/scheduleShutdown for paging, reading, adding, updating and
 * deleting shutdown schedules. Paged and single reads come from ScheduleShutdownService. Writes go
 * to ScheduleShutdownManager, with the ScheduleShutdownDao entity itself as the request body. The
 * paged listing also gathers the device ids referenced by the rows on the page and attaches their
 * aliases to the result, so a client can label devices without further calls. All endpoints share
 * the limiter settings time 1, count 5, keyed by IP.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.schedule.QueryScheduleShutdownDto;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.businessService.ScheduleShutdownManager;
import com.elneza.wp.support.DeviceAliasResolver;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ScheduleShutdownService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/scheduleShutdown")
@RequiredArgsConstructor
@Tag(name = "ScheduleShutdown API", description = "ScheduleShutdown management APIs")
public class ScheduleShutdownController {

    /**
     * Receives the write operations. Unlike the notification manager, its calls here declare no
     * checked exceptions.
     */
    private final ScheduleShutdownManager scheduleShutdownManager;

    /**
     * Used for the paged listing and the lookup by id.
     */
    private final ScheduleShutdownService iScheduleShutdownService;


    @Operation(summary = "Query the list of shutdown schedules by page")
    @GetMapping("/list")
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public TableDataInfo<ScheduleShutdownDao> pageEventList(@Validated(QueryGroup.class) QueryScheduleShutdownDto dto, PageQuery pageQuery) {
        // Device ids are pooled in a set across all rows of the page, so an id used by several
        // schedules is resolved only once. For example, rows holding ids A, B and B, C give the
        // resolver A, B and C.
        TableDataInfo<ScheduleShutdownDao> info = iScheduleShutdownService.listPage(dto, pageQuery);
        List<ScheduleShutdownDao> scheduleShutdownList = info.getData();
        Set<String> deviceIds = new HashSet<>();
        // On an empty page the set stays empty and the resolver is still called, so the alias
        // field is set either way.
        if (ObjectUtil.isNotEmpty(scheduleShutdownList)) {
            for (ScheduleShutdownDao scheduleShutdownDao : scheduleShutdownList) {
                deviceIds.addAll(scheduleShutdownDao.getDeviceIds());
            }
        }
        info.setDeviceAlias(DeviceAliasResolver.resolveAliases(deviceIds));
        return info;
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "add", module = "ScheduleShutdown", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Add a shutdown schedule")
    @PostMapping("/add")
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult addShutdownSchedule(@RequestBody @Validated ScheduleShutdownDao dao) {
        // The entity is validated with the default group only, because no group class is given to
        // @Validated. The update handler below does the same.
        scheduleShutdownManager.saveShutdown(dao);
        return ResponseResult.success();
    }


    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "update", module = "ScheduleShutdown", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update a shutdown schedule")
    @PatchMapping("/update")
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult updateShutdownSchedule(@RequestBody @Validated ScheduleShutdownDao dao) {
        // Returns a raw ResponseResult with no payload once the manager call completes.
        scheduleShutdownManager.updateShutdown(dao);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "delete", module = "ScheduleShutdown", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "Delete a shutdown schedule")
    @DeleteMapping("/delete")
    @Parameter(name = "id", description = "Shutdown schedule task id", required = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult deleteSchedule(@RequestParam("id") String id) {
        // Success is reported as soon as the manager returns from the deletion.
        scheduleShutdownManager.deleteShutdown(id);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Query a shutdown schedule")
    @GetMapping("")
    @Parameter(name = "id", description = "Shutdown schedule task id", required = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult getSchedule(@RequestParam("id") String id) {
        // Mapped to the controller's base path with GET. It answers COMMON_OBJECT_NOT_EXIST when
        // no row has the id, and otherwise returns the row as data.
        ScheduleShutdownDao schedule = iScheduleShutdownService.getById(id);
        if (schedule == null) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        return ResponseResult.successWithData(schedule);
    }

}
