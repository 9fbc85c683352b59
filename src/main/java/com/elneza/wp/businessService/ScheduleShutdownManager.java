/*
 * Manages scheduled device shutdowns, each backed by two jobs: a shutdown job on the schedule's
 * own cron, and an alarm job that runs every minute in the ten minutes before the next shutdown.
 * Both jobs carry the whole record, serialized as JSON, as their handler parameter, and the record
 * stores both job ids. Save creates the jobs and the row, then calls updateShutdown, which reloads
 * the row and rewrites both jobs from it. Every save and update first derives the record's area
 * from its devices through the permission manager, and rejects a device list containing any device
 * that does not support shutdown.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.quartz.core.util.CronUtils;
import com.elneza.wp.comms.util.DeviceControlUtils;
import com.elneza.wp.service.JobService;
import com.elneza.wp.service.ScheduleShutdownService;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.quartz.SchedulerException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 定时事件管理器
 */
@RequiredArgsConstructor
@Service
@Slf4j
public class ScheduleShutdownManager {

    private final ScheduleShutdownService iScheduleShutdownService;

    private final JobService iJobService;

    private final PermissionManager permissionManager;

    /**
     * 保存或更新计划任务
     *
     * @param schedule to create or update
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveShutdown(ScheduleShutdownDao schedule) {
        // 提取一下AreaId
        schedule.setAreaId(permissionManager.getSingleAuthorizedDeviceId(schedule.getDeviceIds()));

        // Verify that all selected devices support scheduled events
        if (!allDevicesSupported(schedule.getDeviceIds())) {
            throw new CustomException(ResultCode.SCHEDULE_SHUTDOWN_NOT_SUPPORTED);
        }

        // Create shutdown job
        JobCreateDto jobCreateDto = buildShutdownJob(schedule);
        // The shutdown job is built before setJobId and the alarm job before setAlarmJobId, so
        // neither JSON parameter holds both ids. The closing updateShutdown call rewrites both
        // from the saved row.
        String shutdownJobId;
        try {
            shutdownJobId = iJobService.createJob(jobCreateDto);
        } catch (SchedulerException e) {
            // SchedulerException is wrapped as a CustomException, so this method needs no throws
            // clause; rollbackFor Exception still rolls the transaction back.
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }
        schedule.setJobId(shutdownJobId);

        // Create alarm job
        JobCreateDto alarmJobDto = buildAlarmJob(schedule);
        // buildAlarmJob throws when the schedule has no future fire time, so a one-off shutdown
        // whose time has passed cannot be saved.
        String alarmJobId;
        try {
            alarmJobId = iJobService.createJob(alarmJobDto);
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }
        schedule.setAlarmJobId(alarmJobId);

        schedule.setCreateUser(LoginUserHolder.getUsername());

        // Save or update scheduleShutdown entity
        if (!iScheduleShutdownService.saveOrUpdate(schedule)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }

        // Update jobs
        updateShutdown(schedule);
    }


    /**
     * 保存或更新计划任务
     *
     * @param schedule to create or update
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateShutdown(ScheduleShutdownDao schedule) {
        // An id is required because the row is reloaded by it after saving.
        if (ObjectUtils.isEmpty(schedule.getId())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "id cannot be empty.");
        }

        // 提取一下AreaId
        schedule.setAreaId(permissionManager.getSingleAuthorizedDeviceId(schedule.getDeviceIds()));
        // Moving a schedule to a different area requires admin rights on its current area. When
        // the area is unchanged, or no row is found, no check is made here and the save goes
        // ahead.
        ScheduleShutdownDao existing = iScheduleShutdownService.getById(schedule.getId());
        if (existing != null && !Objects.equals(existing.getAreaId(), schedule.getAreaId())
                && !permissionManager.hasAdminPermissionForArea(existing.getAreaId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        // Verify that all selected devices support scheduled events
        if (!allDevicesSupported(schedule.getDeviceIds())) {
            throw new CustomException(ResultCode.SCHEDULE_SHUTDOWN_NOT_SUPPORTED);
        }

        // Update scheduleShutdown entity
        if (!iScheduleShutdownService.saveOrUpdate(schedule)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }

        // Reloaded so that both job parameters are serialized from the stored row rather than from
        // the caller's object.
        schedule = iScheduleShutdownService.getById(schedule.getId());

        // Update shutdown job
        JobUpdateDto jobUpdateDto = buildShutdownJobUpdate(schedule);
        try {
            iJobService.updateJob(jobUpdateDto);
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }

        // Update alarm job
        JobUpdateDto alarmJobUpdateDto = buildAlarmJobUpdate(schedule);
        try {
            iJobService.updateJob(alarmJobUpdateDto);
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }

    }

    /**
     * 删除计划任务
     *
     * @param id id of record
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteShutdown(String id) {
        // Requires admin rights on the record's area. Each job is deleted only if it still exists,
        // so a missing job does not block removal of the row.
        ScheduleShutdownDao schedule = iScheduleShutdownService.getById(id);
        if (schedule == null) {
            throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }

        if (!permissionManager.hasAdminPermissionForArea(schedule.getAreaId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }

        // Delete shutdown job
        JobDao shutdownJob = iJobService.getJob(schedule.getJobId());
        try {
            if (shutdownJob != null) {
                iJobService.deleteJob(shutdownJob.getId());
            }
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }

        // Delete alarm job
        JobDao alarmJob = iJobService.getJob(schedule.getAlarmJobId());
        try {
            if (alarmJob != null) {
                iJobService.deleteJob(alarmJob.getId());
            }
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }

        iScheduleShutdownService.removeById(id);
    }

    /**
     * 移除所有关联到DeviceIds列表的计划任务
     *
     * @param deviceIds deviceIds列表
     */
    public void removeDevicesFromShutdowns(List<String> deviceIds) {
        // Strips the given devices from each matching schedule's list. A schedule left with no
        // devices, or a one-off whose shutdown time has already passed, is deleted; any other is
        // saved again with its jobs rebuilt.
        List<ScheduleShutdownDao> schedules = iScheduleShutdownService.listByDeviceIds(deviceIds);
        if (ObjectUtils.isNotEmpty(schedules)) {
            for (ScheduleShutdownDao schedule : schedules) {
                schedule.getDeviceIds().removeAll(deviceIds);

                if (ObjectUtils.isEmpty(schedule.getDeviceIds()) || (schedule.getPeriodType() == PeriodType.Once.getId() && schedule.getShutdownDatetime().isBefore(LocalDateTime.now()))) {
                    deleteShutdown(schedule.getId());
                } else {
                    updateShutdown(schedule);
                }
            }
        }
    }

    /**
     * 获取下次执行时间
     */
    public LocalDateTime nextShutdownTime(ScheduleShutdownDao schedule) {
        // Returns null when CronUtils finds no next fire time for the schedule's cron.
        String cron = buildCronExpression(schedule);

        Date date = CronUtils.getNextTime(cron);
        return date == null ? null : DateTimeUtils.toLocalDateTime(date);
    }

    /**
     * 构建 Shutdown Job 的创建 DTO
     */
    private JobCreateDto buildShutdownJob(ScheduleShutdownDao dao) {
        JobCreateDto jobCreateDto = new JobCreateDto();

        // The job id is a random UUID generated here, and retries are turned off, unlike the
        // notification jobs.
        jobCreateDto.setId(UUID.randomUUID().toString());
        jobCreateDto.setJobGroup("DEFAULT");
        jobCreateDto.setHandlerName("scheduleShutdownJob");
        jobCreateDto.setName("ScheduleShutdownJob");

        // The parameter carries the whole record as it stands at creation time, including its
        // device list.
        jobCreateDto.setHandlerParam(JSONUtil.toJsonStr(dao));

        String cronExpression = buildCronExpression(dao);
        jobCreateDto.setCronExpression(cronExpression);

        jobCreateDto.setMonitorTimeout(10000);
        jobCreateDto.setRetryCount(0);
        jobCreateDto.setRetryInterval(1000);
        jobCreateDto.setNeedLog(true);

        return jobCreateDto;
    }

    /**
     * 构建 Shutdown Job 的更新 DTO
     */
    private JobUpdateDto buildShutdownJobUpdate(ScheduleShutdownDao dao) {
        JobDao selectedJob = iJobService.getJob(dao.getJobId());
        if (selectedJob == null) {
            throw new CustomException(ResultCode.JOB_NOT_EXISTS);
        }

        JobUpdateDto jobUpdateDto = new JobUpdateDto();
        BeanUtil.copyProperties(selectedJob, jobUpdateDto);

        jobUpdateDto.setHandlerParam(JSONUtil.toJsonStr(dao));

        String cronExpression = buildCronExpression(dao);
        jobUpdateDto.setCronExpression(cronExpression);

        return jobUpdateDto;
    }

    /**
     * 构建 Alarm Job 的创建 DTO
     */
    private JobCreateDto buildAlarmJob(ScheduleShutdownDao dao) {
        String cronExpression = buildCronExpression(dao);
        Date nextFireTime = CronUtils.getNextTime(cronExpression);
        if (nextFireTime == null) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "schedule has no future execution time.");
        }

        // For a shutdown at 22:00:00 the window starts at 21:50:00 and ends at 21:59:30, so the
        // per-minute cron fires from 21:50 to 21:59.
        Date startTime = new Date(nextFireTime.getTime() - 10 * 60 * 1000); // Subtract 10 minutes
        Date endTime = new Date(nextFireTime.getTime() - 30 * 1000); // Subtract 30 seconds

        JobCreateDto jobCreateDto = new JobCreateDto();

        jobCreateDto.setId(UUID.randomUUID().toString());
        jobCreateDto.setJobGroup("DEFAULT");
        jobCreateDto.setHandlerName("scheduleShutdownAlarmJob");
        jobCreateDto.setName("ScheduleShutdownAlarmJob");

        jobCreateDto.setHandlerParam(JSONUtil.toJsonStr(dao));

        // A Quartz-style cron that fires at second zero of every minute; the start and end dates,
        // not the cron, confine it to the pre-shutdown window.
        jobCreateDto.setCronExpression("0 */1 * * * ?"); // 每分钟执行一次
        jobCreateDto.setMonitorTimeout(10000);
        jobCreateDto.setRetryCount(0);
        jobCreateDto.setRetryInterval(30 * 1000);
        jobCreateDto.setNeedLog(false);

        jobCreateDto.setStartDate(startTime); // Set calculated start time
        jobCreateDto.setEndDate(endTime); // Set calculated end time

        return jobCreateDto;
    }

    /**
     * 构建 Alarm Job 的更新 DTO
     */
    private JobUpdateDto buildAlarmJobUpdate(ScheduleShutdownDao dao) {
        // Unlike creation, a missing next fire time is tolerated here: the dates copied from the
        // existing job are kept.
        JobDao selectedJob = iJobService.getJob(dao.getAlarmJobId());
        if (selectedJob == null) {
            throw new CustomException(ResultCode.JOB_NOT_EXISTS);
        }

        JobUpdateDto jobUpdateDto = new JobUpdateDto();
        BeanUtil.copyProperties(selectedJob, jobUpdateDto);

        jobUpdateDto.setHandlerParam(JSONUtil.toJsonStr(dao));

        jobUpdateDto.setCronExpression("0 */1 * * * ?"); // 每分钟执行一次
        String shutdownCronExpression = buildCronExpression(dao);
        Date nextFireTime = CronUtils.getNextTime(shutdownCronExpression);

        if (nextFireTime != null) {
            Date startTime = new Date(nextFireTime.getTime() - 10 * 60 * 1000); // Subtract 10 minutes
            Date endTime = new Date(nextFireTime.getTime() - 30 * 1000); // Subtract 30 seconds

            jobUpdateDto.setStartDate(startTime); // Set calculated start time
            jobUpdateDto.setEndDate(endTime); // Set calculated end time
        }

        return jobUpdateDto;
    }


    /**
     * 构建 Cron 表达式
     */
    private String buildCronExpression(ScheduleShutdownDao dao) {
        String cron;
        // Once uses shutdownDatetime, Daily uses shutdownTime with the exclude-weekend flag, and
        // Weekly uses shutdownDay and shutdownTime. Any other period type gives a null cron.
        int period = dao.getPeriodType();
        if (period == PeriodType.Once.getId()) {
            cron = CronUtils.getCronByDateTime(dao.getShutdownDatetime());
        } else if (period == PeriodType.Daily.getId()) {
            cron = CronUtils.getDailyCron(dao.getShutdownTime(), dao.getExcludeWeekend());
        } else if (period == PeriodType.Weekly.getId()) {
            cron = CronUtils.getWeeklyCron(dao.getShutdownDay(), dao.getShutdownTime());
        } else {
            cron = null;
        }
        return cron;
    }


    /**
     * 检查所有设备是否支持计划关机
     */
    private boolean allDevicesSupported(List<String> deviceIds) {
        // An empty list passes, because nothing in the loop can fail and true is returned.
        for (String deviceId : deviceIds) {
            if (!DeviceControlUtils.isShutdownSupported(deviceId)) {
                return false;
            }
        }
        return true;
    }

}
