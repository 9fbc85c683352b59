/*
 * Exposes HTTP endpoints under /api/v1/scheduleNotification for listing, reading, creating,
 * changing and deleting notification schedules. Reads go straight to ScheduleNotificationService.
 * Writes are handed to ScheduleNotificationManager, and its Quartz SchedulerException is declared
 * and propagated rather than caught here. Each endpoint requires the 'Normal' permission through
 * the ps bean. Each endpoint also carries the same limiter settings: time 1, count 5, keyed by
 * client IP.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.entity.ScheduleNotificationDao;
import com.elneza.wp.businessService.ScheduleNotificationManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.ScheduleNotificationService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.quartz.SchedulerException;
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

/**
 * @Description 自定义定时器 控制器
 */
@RestController
@RequestMapping("/api/v1/scheduleNotification")
@RequiredArgsConstructor
@Tag(name = "ScheduleNotification API", description = "ScheduleNotification management APIs")
public class ScheduleNotificationController {

    /**
     * Handles create, update and delete, which are the operations that declare SchedulerException.
     */
    private final ScheduleNotificationManager scheduleNotificationManager;

    /**
     * Used for the read-only paged query and the lookup by id.
     */
    private final ScheduleNotificationService iScheduleNotificationService;

    /**
     * Filter fields and paging both bind from query parameters, not from a body. Only constraints
     * tagged with QueryGroup are checked, and the page result is returned as-is without a
     * ResponseResult wrapper.
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "page list", module = "ScheduleNotification", businessType = BusinessType.SELECT)
    @Operation(summary = "Query the list of notification schedules by page")
    @GetMapping("/list")
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public TableDataInfo<ScheduleNotificationDao> pageList(@Validated(QueryGroup.class) ScheduleNotificationDto dto, PageQuery pageQuery) {
        return iScheduleNotificationService.queryPageList(dto, pageQuery);
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "get by id", module = "ScheduleNotification", businessType = BusinessType.SELECT)
    @Operation(summary = "Query a notification schedule")
    @GetMapping
    @Parameter(name = "id", description = "notification schedule task id", required = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<ScheduleNotificationDao> info(@RequestParam("id") String id) {
        // The existence check has to come first because the ownership test below dereferences the
        // loaded record.
        ScheduleNotificationDao notification = iScheduleNotificationService.getById(id);
        if (notification == null) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        // Compares the stored creator with the logged-in username using Hutool's null-tolerant
        // equality. Any mismatch returns COMMON_NO_PERMISSION instead of the record.
        if (!ObjectUtil.equal(notification.getCreateUser(), LoginUserHolder.getUsername())) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
        }
        return ResponseResult.successWithData(notification);
    }

    /**
     * 添加定时任务
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "add", module = "ScheduleNotification", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Add a notification schedule")
    @PostMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> add(@RequestBody @Validated(AddGroup.class) ScheduleNotificationDto dto) throws SchedulerException {
        // By this point the DTO has passed the AddGroup constraints. If the manager throws, the
        // exception leaves the method and no success response is built.
        scheduleNotificationManager.saveNotification(dto);
        return ResponseResult.success();
    }

    /**
     * 修改定时任务
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "update", module = "ScheduleNotification", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update a notification schedule")
    @PatchMapping
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> update(@RequestBody @Validated(UpdateGroup.class) ScheduleNotificationDto dto) throws SchedulerException {
        // Validated against UpdateGroup rather than AddGroup, so only constraints tagged for
        // updates apply to the incoming DTO before the manager call.
        scheduleNotificationManager.updateNotification(dto);
        return ResponseResult.success();
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "delete", module = "ScheduleNotification", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "Delete a notification schedule")
    @DeleteMapping
    @Parameter(name = "id", description = "Test schedule task id", required = true)
    @Limiter(time = 1, count = 5, limitType = LimitType.IP)
    public ResponseResult<Void> delete(@RequestParam("id") String id) throws SchedulerException {
        // Success is returned once the manager call completes without throwing. A
        // SchedulerException skips the success response.
        scheduleNotificationManager.deleteNotification(id);
        return ResponseResult.success();
    }

}
