/*
 * Stores scheduled-job execution logs in the job log table on the datasource named "slave". There
 * are two write paths. In the first, createJobLog inserts a row when a run starts and returns its
 * generated id, and updateJobLogResultAsync later uses that id to fill in end time, duration,
 * status and result. In the second, createJobLogResult writes a finished run in a single insert.
 * Reads are by one id, by a collection of ids, or by job id with the newest entries first.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.JobLogDao;
import com.elneza.wp.common.quartz.core.enums.JobLogStatusEnum;
import com.elneza.wp.mapper.JobLogMapper;
import com.elneza.wp.service.JobLogService;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
@DS("slave")
@Slf4j
@RequiredArgsConstructor
public class JobLogServiceImpl extends ServiceImpl<JobLogMapper, JobLogDao> implements JobLogService {


    /**
     * Final, so Lombok's constructor injects it.
     */
    private final JobLogMapper jobLogMapper;


    @Override
    public String createJobLog(String jobId, String jobGroup, LocalDateTime beginTime, String jobHandlerName, String jobHandlerParam,
                            Integer executeIndex, Integer status) {
        JobLogDao logDO = new JobLogDao();
        logDO.setJobId(jobId);
        logDO.setJobGroup(jobGroup);
        logDO.setHandlerName(jobHandlerName);
        logDO.setHandlerParam(jobHandlerParam);
        logDO.setExecuteIndex(executeIndex);
        logDO.setBeginTime(beginTime);
        logDO.setStatus(status);
        logDO.setCreateTime(LocalDateTime.now());
        jobLogMapper.insert(logDO);
        // The id is read after the insert because MyBatis-Plus writes the generated key back onto
        // the entity; callers pass it to updateJobLogResultAsync.
        return logDO.getId();
    }

    @Override
    public void createJobLogResult(String jobId, String jobGroup, LocalDateTime beginTime, String jobHandlerName,
                                  String jobHandlerParam, Integer executeIndex, String data, Throwable exception) {
        // Success is judged only by whether an exception was passed: null means success, and
        // anything else means failure.
        int status = exception == null ? 1 : 0;
        if (status == 0) {
            // On failure, the caller's data is replaced by the root cause message, so the stored
            // result describes the error.
            data = ExceptionUtil.getRootCauseMessage(exception);
        }

        JobLogDao logDO = new JobLogDao();
        logDO.setJobId(jobId);
        logDO.setJobGroup(jobGroup);
        logDO.setHandlerName(jobHandlerName);
        logDO.setHandlerParam(jobHandlerParam);
        logDO.setExecuteIndex(executeIndex);
        logDO.setBeginTime(beginTime);
        logDO.setStatus(status!=0 ? JobLogStatusEnum.SUCCESS.getStatus() : JobLogStatusEnum.FAILURE.getStatus());
        logDO.setResult(data);
        logDO.setCreateTime(LocalDateTime.now());
        jobLogMapper.insert(logDO);
    }

    @Async
    @Override
    public void updateJobLogResultAsync(String logId, LocalDateTime endTime, Integer duration,
            boolean success, String result) {
        try {
            // Builds a new entity carrying only the id and the fields to change, instead of
            // reloading the row first.
            JobLogDao updateObj = new JobLogDao();
            updateObj.setId(logId);
            updateObj.setEndTime(endTime);
            updateObj.setDuration(duration);
            updateObj.setStatus(success ? JobLogStatusEnum.SUCCESS.getStatus() : JobLogStatusEnum.FAILURE.getStatus());
            updateObj.setResult(result);
            updateObj.setUpdateTime(LocalDateTime.now());
            jobLogMapper.updateById(updateObj);
        } catch (Exception e) {
            // The exception is caught and logged with the call's arguments, because an async void
            // method has no caller to receive it.
            log.error("[updateJobLogResultAsync][logId({}) endTime({}) duration({}) success({}) result({})]",
                    logId, endTime, duration, success, result);
        }
    }

    @Override
    public JobLogDao getLogById(String logId) {
        return jobLogMapper.selectById(logId);
    }

    @Override
    public List<JobLogDao> getLogList(Collection<String> ids) {
        return jobLogMapper.selectByIds(ids);
    }

    @Override
    public List<JobLogDao> listByJobId(String jobId) {
        LambdaQueryWrapper<JobLogDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(JobLogDao::getJobId, jobId);
        // Newest logs come first, ordered by the create time set when the row was inserted.
        queryWrapper.orderByDesc(JobLogDao::getCreateTime);
        return this.list(queryWrapper);
    }

}
