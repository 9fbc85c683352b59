/*
 * Serves read-only schedule log queries and hands every lookup to ScheduleLogManager. The three
 * list endpoints bind a filter object and PageQuery from query parameters and return the manager's
 * TableDataInfo page unchanged. The two byJobId endpoints take one job id and wrap the manager's
 * view-object list in a success ResponseResult. Every endpoint has the same IP-keyed Limiter
 * setting of count 5 per time 1.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.log.QueryBatteryTestActionLogDto;
import com.elneza.wp.bean.dto.log.QueryDeviceShutdownActionLogDto;
import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.entity.TestActionLogDao;
import com.elneza.wp.bean.vo.log.scheduleShutdown.ScheduleShutdownLogVo;
import com.elneza.wp.bean.vo.log.scheduleTest.ScheduleTestLogVo;
import com.elneza.wp.businessService.ScheduleLogManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "ScheduleLog API", description = "Schedule log api")
@RestController
@RequestMapping("/api/v1/log-schedule")
@RequiredArgsConstructor
public class ScheduleLogController {

    /**
     * Every endpoint delegates to this manager, so filtering and paging behaviour is decided
     * there, not in this controller.
     */
    private final ScheduleLogManager scheduleLogManager;

    @GetMapping("/test/list")
    @Operation(summary = "get test log list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<TestActionLogDao> getTestLogList(QueryBatteryTestActionLogDto query, PageQuery pageQuery) {
        // The query DTO has no @RequestBody, so Spring fills its fields from matching query
        // parameters, and fields not supplied keep their defaults when passed to the manager.
        return scheduleLogManager.queryBatteryTestLogs(query, pageQuery);
    }

    @GetMapping("/shutdown/list")
    @Operation(summary = "get shutdown log list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<DeviceShutdownActionLogDao> getShutdownLogList(QueryDeviceShutdownActionLogDto dao, PageQuery pageQuery) {
        // The shutdown filter is bound from query parameters in the same way as the test log
        // filter.
        return scheduleLogManager.queryShutdownActionLogs(dao, pageQuery);
    }


    @GetMapping("/cmd/list")
    @Operation(summary = "get control/setting command log list")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<ControlCmdLogDao> getCmdList(ControlCmdLogDao controlCmdLogDao, PageQuery pageQuery) {
        // Here the persistence entity itself serves as the filter, so any of its bindable fields
        // can be supplied as query parameters.
        return scheduleLogManager.queryControlCmdLogs(controlCmdLogDao, pageQuery);
    }


    @GetMapping("/test/byJobId")
    @Operation(summary = "get test log by job id")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<ScheduleTestLogVo>> getTestLogByJobId(@RequestParam String jobId) {
        // jobId is required by @RequestParam's default, so Spring rejects a request without it
        // before the manager is called.
        return ResponseResult.successWithData(scheduleLogManager.getTestLogByJobId(jobId));
    }

    @GetMapping("/shutdown/byJobId")
    @Operation(summary = "get shutdown log by job id")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<ScheduleShutdownLogVo>> getShutdownLogByJobId(@RequestParam String jobId) {
        // Mirrors the test lookup but returns shutdown log views for the given job id.
        return ResponseResult.successWithData(scheduleLogManager.getShutdownLogByJobId(jobId));
    }


}
