/*
 * Keeps scheduled battery-test records and their scheduler jobs in step. save validates the period
 * and checks that every device supports the test action. It then creates a job whose cron comes
 * from the record's period fields, stores the record with the job id, and calls update to rewrite
 * the job from the stored row. update and delete check area permission before writing, and delete
 * removes the job before the row. removeDevices strips the given devices from each schedule that
 * holds them, then deletes or rewrites each schedule based on what remains.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.quartz.core.util.CronUtils;
import com.elneza.wp.comms.util.DeviceControlUtils;
import com.elneza.wp.service.ScheduleBatteryTestService;
import com.elneza.wp.service.JobService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.quartz.SchedulerException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class ScheduleBatteryTestManager {

    private final ScheduleBatteryTestService iScheduleBatteryTestService;
    private final JobService iJobService;
    private final PermissionManager permissionManager;

    @Transactional(rollbackFor = Exception.class)
    public void save(ScheduleBatteryTestDao dao) {
        // The value returned for the device list is stored as the area id, replacing whatever area
        // the caller sent, so the area always follows the devices.
        dao.setAreaId(permissionManager.getSingleAuthorizedDeviceId(dao.getDeviceIds()));
        // Only save rejects these two period types; update performs no period check.
        if (dao.getPeriodType() == PeriodType.Daily.getId() || dao.getPeriodType() == PeriodType.Weekly.getId()) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "periodType can only be 1,4,5,6");
        }
        if (!checkTestActions(dao)) {
            throw new CustomException(ResultCode.SCHEDULE_TEST_TYPE_NOT_SUPPORTED);
        }
        String jobId = null;
        // The handler JSON is taken from the dao here, before the creator and job id are set on
        // it; the update call at the end rewrites that JSON and the cron from the saved row.
        JobCreateDto jobCreateDto = buildJobCreateDto(dao);
        try {
            // The checked SchedulerException is wrapped so it can leave the method; with
            // rollbackFor = Exception, the transaction rolls back either way.
            jobId = iJobService.createJob(jobCreateDto);
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }
        dao.setCreateUser(LoginUserHolder.getUsername());
        dao.setJobId(jobId);
        // A false result from saveOrUpdate is turned into an exception so the surrounding
        // transaction rolls back instead of continuing with an unsaved record.
        if (!iScheduleBatteryTestService.saveOrUpdate(dao)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }
        // update throws when the id is empty, so this relies on saveOrUpdate having filled the id
        // on the dao.
        update(dao);
    }

    @Transactional(rollbackFor = Exception.class)
    public void update(ScheduleBatteryTestDao dao) {
        // ObjectUtils.isEmpty treats both null and an empty string as missing.
        if (ObjectUtils.isEmpty(dao.getId())) {
            throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "id cannot be empty.");
        }
        dao.setAreaId(permissionManager.getSingleAuthorizedDeviceId(dao.getDeviceIds()));
        ScheduleBatteryTestDao existing = iScheduleBatteryTestService.getById(dao.getId());
        // Moving a schedule to a different area requires admin rights on the area it leaves. If no
        // row has this id yet, as in the call from save, the check is skipped.
        if (existing != null && !Objects.equals(existing.getAreaId(), dao.getAreaId())
                && !permissionManager.hasAdminPermissionForArea(existing.getAreaId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        if (!checkTestActions(dao)) {
            throw new CustomException(ResultCode.SCHEDULE_TEST_TYPE_NOT_SUPPORTED);
        }
        if (!iScheduleBatteryTestService.saveOrUpdate(dao)) {
            throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
        }
        // The job is rebuilt from the reloaded row rather than from the argument, so the job
        // parameter matches exactly what was stored.
        JobUpdateDto jobUpdateDto = buildJobUpdateDto(iScheduleBatteryTestService.getById(dao.getId()));
        try {
            iJobService.updateJob(jobUpdateDto);
        } catch (SchedulerException e) {
            throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void delete(String id) {
        ScheduleBatteryTestDao dao = iScheduleBatteryTestService.getById(id);
        if (dao == null) {
            throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        // Permission is checked against the stored area, not against anything the caller supplies.
        if (!permissionManager.hasAdminPermissionForArea(dao.getAreaId())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // A missing job is tolerated so the schedule row can still be removed. The job is deleted
        // first, so a scheduler failure throws before the row is touched.
        JobDao job = iJobService.getJob(dao.getJobId());
        if (job != null) {
            try {
                iJobService.deleteJob(job.getId());
            } catch (SchedulerException e) {
                throw new CustomException(ResultCode.SYSTEM_EXECUTION_ERROR, e);
            }
        }
        iScheduleBatteryTestService.removeById(id);
    }

    public void removeDevices(List<String> deviceIds) {
        List<ScheduleBatteryTestDao> list = iScheduleBatteryTestService.findByDeviceIds(deviceIds);
        if (CollectionUtils2.isEmpty(list)) {
            return;
        }
        for (ScheduleBatteryTestDao dao : list) {
            // This mutates the loaded entity's list, so it must be modifiable. Example: a schedule
            // on [A, B] given [B] keeps [A] and is updated; a schedule on [B] alone is emptied and
            // deleted.
            dao.getDeviceIds().removeAll(deviceIds);
            // Because && binds tighter than ||, a one-off schedule whose time has already passed
            // is deleted even when devices remain.
            boolean isEmptyOrTaskFinished = CollectionUtils2.isEmpty(dao.getDeviceIds()) ||
                    dao.getPeriodType() == PeriodType.Once.getId() && dao.getDateTimeOfOnce().isBefore(LocalDateTime.now());
            if (isEmptyOrTaskFinished) {
                delete(dao.getId());
            } else {
                update(dao);
            }
        }
    }

    private JobCreateDto buildJobCreateDto(ScheduleBatteryTestDao dao) {
        JobCreateDto jobDto = new JobCreateDto();
        // Each new job gets a fresh random id; the group, handler name and job name are fixed for
        // every battery-test job.
        jobDto.setId(UUID.randomUUID().toString());
        jobDto.setJobGroup("DEFAULT");
        jobDto.setHandlerName("batteryTestJob");
        jobDto.setName("BatteryTestJob");
        // The whole record is serialized as the handler parameter, so the job receives all
        // schedule fields and not just an id.
        jobDto.setHandlerParam(JSONUtil.toJsonStr(dao));
        jobDto.setCronExpression(buildCronExpression(dao));
        jobDto.setMonitorTimeout(10_000);
        // With a retry count of zero, a failed run is not retried, so the retry interval has no
        // runs to space out.
        jobDto.setRetryCount(0);
        jobDto.setRetryInterval(1000);
        jobDto.setNeedLog(true);

        return jobDto;
    }

    private JobUpdateDto buildJobUpdateDto(ScheduleBatteryTestDao dao) {
        // An update cannot proceed without the existing job, because its remaining fields are
        // copied from it.
        JobDao jobDetail = iJobService.getJob(dao.getJobId());
        if (jobDetail == null) {
            throw new CustomException(ResultCode.JOB_NOT_EXISTS);
        }
        JobUpdateDto jobDto = new JobUpdateDto();
        // All current job fields are carried over, and only the parameter and the cron are
        // replaced below.
        BeanUtil.copyProperties(jobDetail, jobDto);
        jobDto.setHandlerParam(JSONUtil.toJsonStr(dao));
        jobDto.setCronExpression(buildCronExpression(dao));

        return jobDto;
    }

    private String buildCronExpression(ScheduleBatteryTestDao dao) {
        // The three monthly variants differ only in the interval passed: 1, 3 or 6 months, each
        // with the day of month and start time. Any period not listed, Daily included, yields a
        // null cron.
        return switch (PeriodType.fromId(dao.getPeriodType())) {
            case Once -> CronUtils.getCronByDateTime(dao.getDateTimeOfOnce());
            case Weekly -> CronUtils.getWeeklyCron(dao.getDayOfWeek(), dao.getStartTime());
            case Monthly -> CronUtils.getMonthlyCron(1, dao.getDayOfMonth(), dao.getStartTime());
            case ThreeMonth -> CronUtils.getMonthlyCron(3, dao.getDayOfMonth(), dao.getStartTime());
            case SixMonth -> CronUtils.getMonthlyCron(6, dao.getDayOfMonth(), dao.getStartTime());
            default -> null;
        };
    }

    private boolean checkTestActions(ScheduleBatteryTestDao dao) {
        // Fails as soon as one device does not support the action. An empty device list passes,
        // while a null list throws NullPointerException in the loop.
        for (String deviceId : dao.getDeviceIds()) {
            if (!DeviceControlUtils.isTestTypeSupported(deviceId, dao.getTestAction())) {
                return false;
            }
        }
        return true;
    }

}
