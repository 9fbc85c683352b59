/*
 * REST endpoints under /api/v1/scheduleTest for battery test schedules: a paged search, add,
 * update, delete and fetch by id. Reads use ScheduleBatteryTestService, while add, update and
 * delete go through ScheduleBatteryTestManager. The paged search also gathers the device ids of
 * the returned rows and attaches an alias map for them to the page result. pageList has only the
 * rate limit, while the other four endpoints also need the Normal permission.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.schedule.QueryScheduleBatteryTestDto;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.businessService.ScheduleBatteryTestManager;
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
import com.elneza.wp.service.ScheduleBatteryTestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
@Tag(name = "Schedule BatteryTest API")
@RequestMapping("/api/v1/scheduleTest")
@RequiredArgsConstructor
public class ScheduleBatteryTestController {
    /**
     * Handles add, update and delete, so any logic those writes need runs there rather than in
     * this controller.
     */
    private final ScheduleBatteryTestManager scheduleBatteryTestManager;
    /**
     * Handles the page search and the lookup by id.
     */
    private final ScheduleBatteryTestService iScheduleBatteryTestService;

    /**
     * Only constraints in QueryGroup are checked on the query, and constraints in other groups are
     * skipped.
     */
    @Operation(summary = "Query the list of battery test schedules by page")
    @GetMapping("/list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<ScheduleBatteryTestDao> pageList(@Validated(QueryGroup.class) QueryScheduleBatteryTestDto query, PageQuery pageQuery) {
        TableDataInfo<ScheduleBatteryTestDao> batteryTestTaskDaoTableDataInfo = iScheduleBatteryTestService.searchBatteryTests(query, pageQuery);
        // Only the rows of the current page are used, so aliases are resolved for this page's
        // devices alone.
        List<ScheduleBatteryTestDao> daoList = batteryTestTaskDaoTableDataInfo.getData();
        // A set removes ids shared by several schedules; for example, rows on devices [A, B] and
        // [A, C] give {A, B, C}, and each is resolved once.
        Set<String> devIds = new HashSet<>();
        // A null or empty page skips the loop and leaves devIds empty, and the alias lookup still
        // runs with that empty set.
        if (ObjectUtil.isNotEmpty(daoList)) {
            for (ScheduleBatteryTestDao scheduleBatteryTestDao : daoList) {
                devIds.addAll(scheduleBatteryTestDao.getDeviceIds());
            }
        }
        // The map is set on the page result as a whole, next to the rows, and is not stored on
        // each row.
        Map<String, String> deviceAlias = DeviceAliasResolver.resolveAliases(devIds);
        batteryTestTaskDaoTableDataInfo.setDeviceAlias(deviceAlias);
        return batteryTestTaskDaoTableDataInfo;
    }

    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "add", module = "ScheduleTest", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "Add a test schedule")
    @PostMapping("/add")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult addTestSchedule(@RequestBody @Validated ScheduleBatteryTestDao scheduleBatteryTestDao) {
        // Any failure in the manager is thrown out of this method, so success is only returned
        // when save completes.
        scheduleBatteryTestManager.save(scheduleBatteryTestDao);
        return ResponseResult.success();
    }

    /**
     * PATCH, but the body is the whole entity and is validated like an add; changes are handled by
     * the manager's update.
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "update", module = "ScheduleTest", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "Update a test schedule")
    @PatchMapping("/update")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult updateTestSchedule(@RequestBody @Validated ScheduleBatteryTestDao scheduleBatteryTestDao) {
        // The id that identifies the schedule travels inside the body.
        scheduleBatteryTestManager.update(scheduleBatteryTestDao);
        return ResponseResult.success();
    }

    /**
     * The id is a required query parameter, for example DELETE /api/v1/scheduleTest/delete?id=abc.
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @ApiLog(name = "delete", module = "ScheduleTest", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "Delete a test schedule")
    @DeleteMapping("/delete")
    @Parameter(name = "id", description = "Test schedule task id", required = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult deleteTestSchedule(@RequestParam("id") String id) {
        // The manager handles the delete, with nothing checked here first.
        scheduleBatteryTestManager.delete(id);
        return ResponseResult.success();
    }

    /**
     * The empty mapping binds to the bare /api/v1/scheduleTest path, so a fetch is GET
     * /api/v1/scheduleTest?id=....
     */
    @PreAuthorize("@ps.checkPermission('Normal')")
    @Operation(summary = "Query a test schedule")
    @GetMapping("")
    @Parameter(name = "id", description = "Test schedule task id", required = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult getTestSchedule(@RequestParam("id") String id) {
        ScheduleBatteryTestDao dao = iScheduleBatteryTestService.getById(id);
        // A missing record is reported as COMMON_OBJECT_NOT_EXIST in the response body and not as
        // a thrown exception.
        if (dao == null) {
            return ResponseResult.fromResultCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        return ResponseResult.successWithData(dao);
    }

}
