/*
 * A single endpoint, GET /api/v1/job-log/list, that is hidden from the API docs; it takes a
 * collection of ids and returns JobLogService's matching job logs inside a success result. Calls
 * are recorded through @ApiLog as a SELECT and limited per IP with count 5 and time 1.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.entity.JobLogDao;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.JobLogService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 *  job log<br>
 */
@Tag(name = "JobLog API", description = "job log api")
@AllArgsConstructor
@RestController
@RequestMapping("/api/v1/job-log")
public class JobLogController {

    /**
     * The only dependency; every lookup goes through it.
     */
    private final JobLogService iJobLogService;

    /**
     * Get the list of job logs based on the id
     *
     * @param ids job logs need to be queried
     * @return List of job logs
     */
    @ApiLog(name = "list", module = "JobLog", businessType = BusinessType.SELECT)
    @GetMapping(value = "/list")
    @Operation(summary = "get job log list", hidden = true)
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<List<JobLogDao>> getJobLogList(@RequestParam("ids") Collection<String> ids) {
        // "ids" is a required request parameter by default, so a request without it fails binding
        // before this line runs. Repeated or comma-separated values are bound into the collection.
        return ResponseResult.successWithData(iJobLogService.getLogList(ids));
    }

}
