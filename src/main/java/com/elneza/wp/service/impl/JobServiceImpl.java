/*
 * Keeps job rows in the database and their scheduler entries in step. Create, replace, update,
 * status change and delete each check their input and write through JobMapper first, then apply
 * the same change to SchedulerManager, keyed by the job id, group and handler name. These methods
 * roll back on any exception, so a scheduler failure undoes the database write, though not any
 * scheduler step that already ran. A job starts as INIT and becomes NORMAL once it is scheduled.
 * Only NORMAL jobs may be updated, and changeStatus toggles a job between NORMAL and STOP.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.quartz.core.enums.JobStatusEnum;
import com.elneza.wp.common.quartz.core.scheduler.SchedulerManager;
import com.elneza.wp.common.quartz.core.util.CronUtils;
import com.elneza.wp.mapper.JobMapper;
import com.elneza.wp.service.JobService;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.quartz.SchedulerException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
@RequiredArgsConstructor
public class JobServiceImpl extends ServiceImpl<JobMapper, JobDao> implements JobService {

    /**
     * Used for single-row reads and writes; listJobs goes through the inherited list() instead.
     */
    private final JobMapper jobMapper;
    private final SchedulerManager schedulerManager;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String createJob(JobCreateDto jobCreateDto) throws SchedulerException {
        // 校验
        validateCron(jobCreateDto.getCronExpression());
        // 设置创建属性
        JobDao jobDao = new JobDao();
        // Copies matching properties, so an id the DTO carries, as replaceJob requires, lands on
        // the entity before insert.
        BeanUtil.copyProperties(jobCreateDto, jobDao);
        // Stays INIT until the scheduler accepts the job; if addJob throws, the insert is rolled
        // back.
        jobDao.setStatus(JobStatusEnum.INIT.getStatus());
        jobDao.setCreateTime(LocalDateTime.now());
        applyDefaults(jobDao);
        // The id passed to the scheduler is read from the entity after this insert.
        jobMapper.insert(jobDao);
        // 添加任务到定时器中
        schedulerManager.addJob(
                jobDao.getId(),
                jobDao.getJobGroup(),
                jobDao.getHandlerName(),
                jobDao.getHandlerParam(),
                jobDao.getCronExpression(),
                jobCreateDto.getRetryCount(),
                jobCreateDto.getRetryInterval(),
                jobDao.getNeedLog(),
                jobCreateDto.getStartDate(),
                jobCreateDto.getEndDate()
        );
        // 投产成功, 更新任务为开启状态
        JobDao updateStatus = new JobDao();
        // A fresh entity carrying only id, status and update time, so the update targets just the
        // status change.
        updateStatus.setId(jobDao.getId());
        updateStatus.setStatus(JobStatusEnum.NORMAL.getStatus());
        updateStatus.setUpdateTime(LocalDateTime.now());
        jobMapper.updateById(updateStatus);
        // 返回编号
        return jobDao.getId();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String replaceJob(JobCreateDto jobCreateDto) throws SchedulerException {
        // A missing DTO or blank id returns an empty string rather than throwing.
        if (Objects.isNull(jobCreateDto) || StringUtil.isEmpty(jobCreateDto.getId())) {
            return "";
        }
        // 删除旧的任务
        JobDao oldJob = jobMapper.selectById(jobCreateDto.getId());
        // An absent old row is not an error; the job is simply created.
        if (Objects.nonNull(oldJob)) {
            // 存在任务就删除
            removeJob(oldJob);
        }
        // This is a self-call, so no separate transaction starts; creation joins this one, and a
        // failure also restores the deleted row.
        return createJob(jobCreateDto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateJob(JobUpdateDto jobUpdateDto) throws SchedulerException {
        // 校验表达式与存在
        validateCron(jobUpdateDto.getCronExpression());
        // Throws JOB_NOT_EXISTS when the id has no row.
        JobDao jobDao = getExistingJob(jobUpdateDto.getId());
        // 校验状态，只有开启的状态下才可以更新
        if (!jobDao.getStatus().equals(JobStatusEnum.NORMAL.getStatus())) {
            throw new CustomException(ResultCode.JOB_UPDATE_ONLY_NORMAL_STATUS);
        }
        // DTO values overwrite the loaded row; applyDefaults then refills monitorTimeout if it
        // ended up null.
        BeanUtil.copyProperties(jobUpdateDto, jobDao);
        applyDefaults(jobDao);
        jobDao.setUpdateTime(LocalDateTime.now());
        // 更新到数据库
        jobMapper.updateById(jobDao);
        // 更新任务调度
        schedulerManager.updateJob(
                jobDao.getId(),
                jobDao.getJobGroup(),
                jobDao.getHandlerName(),
                jobUpdateDto.getHandlerParam(),
                jobUpdateDto.getCronExpression(),
                jobUpdateDto.getRetryCount(),
                jobUpdateDto.getRetryInterval(),
                jobDao.getNeedLog(),
                jobUpdateDto.getStartDate(),
                jobUpdateDto.getEndDate()
        );
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeStatus(String id, Integer status) throws SchedulerException {
        // 校验状态
        if (!Objects.equals(JobStatusEnum.NORMAL.getStatus(), status)
                && !Objects.equals(JobStatusEnum.STOP.getStatus(), status)) {
            // Only NORMAL or STOP may be requested; INIT or any other value is rejected.
            throw new CustomException(ResultCode.JOB_CHANGE_STATUS_INVALID);
        }
        // 校验存在
        JobDao jobDao = getExistingJob(id);
        // Requesting the current status fails; for example, STOP on a job already in STOP gives
        // JOB_CHANGE_STATUS_EQUALS.
        if (jobDao.getStatus().equals(status)) {
            throw new CustomException(ResultCode.JOB_CHANGE_STATUS_EQUALS);
        }
        // 更新状态
        JobDao updateStatus = new JobDao();
        updateStatus.setId(id);
        updateStatus.setStatus(status);
        jobMapper.updateById(updateStatus);
        // 更新状态到调度器中
        if (JobStatusEnum.NORMAL.getStatus().equals(status)) {
            schedulerManager.resumeJob(jobDao.getId(), jobDao.getJobGroup(), jobDao.getHandlerName());
        } else {
            // Reached only for STOP, since the earlier check allows just NORMAL or STOP.
            schedulerManager.pauseJob(jobDao.getId(), jobDao.getJobGroup(), jobDao.getHandlerName());
        }
    }

    @Override
    public void runJob(String id) throws SchedulerException {
        // 获得对应的定时任务
        JobDao jobDao = getExistingJob(id);
        // Fires the job once, right away, with its stored param; the job's status is not checked.
        schedulerManager.triggerJob(jobDao.getId(), jobDao.getJobGroup(), jobDao.getHandlerName(), jobDao.getHandlerParam());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteJob(String id) throws SchedulerException {
        // 删除定时任务
        JobDao jobDao = getExistingJob(id);
        removeJob(jobDao);
    }

    @Override
    public JobDao getJob(String id) {
        // Returns null when absent, unlike getExistingJob, which throws.
        return jobMapper.selectById(id);
    }

    @Override
    public List<JobDao> listJobs(String jobGroup, String param, String handlerName) {
        // All three arguments must match exactly for a row to be returned.
        return list(new LambdaQueryWrapper<JobDao>()
                .eq(JobDao::getJobGroup, jobGroup)
                .eq(JobDao::getHandlerParam, param)
                .eq(JobDao::getHandlerName, handlerName)
        );
    }

    @Override
    public List<JobDao> listJobsByIds(Collection<String> ids) {
        return jobMapper.selectByIds(ids);
    }

    /**
     * 校验定时任务是否存在
     *
     * @param id 定时任务编号
     * @return 定时任务配置信息
     */
    private JobDao getExistingJob(String id) {
        JobDao jobDao = jobMapper.selectById(id);
        if (Objects.isNull(jobDao)) {
            throw new CustomException(ResultCode.JOB_NOT_EXISTS);
        }
        return jobDao;
    }

    /**
     * Uses the same error code for every invalid expression, so callers cannot tell blank input
     * from bad syntax.
     */
    private void validateCron(String cronExpression) {
        if (!CronUtils.isValid(cronExpression)) {
            throw new CustomException(ResultCode.JOB_CRON_EXPRESSION_VALID);
        }
    }

    /**
     * 对定时任务纬度做默认值
     *
     * @param job 定时配置
     */
    private static void applyDefaults(JobDao job) {
        // A null monitor timeout is stored as 0; values that are already set are kept.
        if (job.getMonitorTimeout() == null) {
            job.setMonitorTimeout(0);
        }
    }

    /**
     * Deletes the row before the scheduler entry; if the scheduler call throws, the caller's
     * transaction restores the row.
     */
    private void removeJob(JobDao jobDao) throws SchedulerException {
        if (Objects.isNull(jobDao)) {
            return;
        }
        // 移除数据库
        jobMapper.deleteById(jobDao.getId());
        // 删除定时器中的任务
        schedulerManager.deleteJob(jobDao.getId(), jobDao.getJobGroup(), jobDao.getHandlerName());
    }

}
