/*
 * Turns user-entered notification schedules into scheduled jobs and fans each firing out as email
 * and SMS events. The create, license-expiry and update paths each validate the record, build a
 * cron expression from its period type through buildCronExpression, and pass it to the job
 * service. The record's own id becomes the job's handler parameter, and the returned job id is
 * stored on the record, linking the two for later update and delete. publishNotification takes
 * that same id, loads the record and publishes one Spring event per enabled channel. Update and
 * delete first check that the logged-in username matches the record's creator.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.bean.dto.job.JobUpdateDto;
import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.entity.JobDao;
import com.elneza.wp.bean.entity.ScheduleNotificationDao;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.event.notification.CustomEmailNotificationEvent;
import com.elneza.wp.bean.event.notification.CustomSmsNotificationEvent;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.quartz.core.util.CronUtils;
import com.elneza.wp.mapper.UserMapper;
import com.elneza.wp.service.JobService;
import com.elneza.wp.service.ScheduleNotificationService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.SchedulerException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
@Slf4j
public class ScheduleNotificationManager {

    private final ScheduleNotificationService iScheduleNotificationService;

    private final JobService iJobService;

    private final UserMapper userMapper;

    /**
     * save or update a notification
     *
     * @param scheduleNotification to create or update
     * @throws SchedulerException SchedulerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void saveNotification(ScheduleNotificationDto scheduleNotification) throws SchedulerException {
        ScheduleNotificationDao dao = BeanUtil.copyProperties(scheduleNotification, ScheduleNotificationDao.class);
        assert dao != null;
        // The mail title is required only when isEmail is explicitly true; a null flag counts as
        // no email, so SMS-only records may leave the title blank.
        if (Objects.nonNull(dao.getIsEmail()) && dao.getIsEmail() && StringUtil.isBlank(dao.getTitle())) {
            throw new CustomException(ResultCode.NOTIFICATION_MAIL_TITLE_NOT_NULL);
        }
        // A fresh UUID replaces any id copied from the DTO, so an incoming id is never reused. It
        // must be set before buildJobCreateDto, which passes it on as the job's handler parameter.
        dao.setId(String.valueOf(UUID.randomUUID()));
        // One-off schedules skip the start/end range check because they fire at dateTimeOfOnce,
        // which validatePeriod checks against the current time instead.
        if (!Objects.equals(dao.getPeriodType(), PeriodType.Once.getId()) && CronUtils.isInvalidTimeRange(dao.getStartTime(), dao.getEndTime())) {
            throw new CustomException(ResultCode.JOB_TimeCompare_Exception);
        }
        validatePeriod(dao);
        validateEmails(dao.getEmail());
        // The job is created before the row is saved so that its id can be stored on the row; with
        // rollbackFor Exception, an exception anywhere here rolls back this method's transaction.
        String jobId = iJobService.createJob(buildJobCreateDto(dao));
        dao.setJobId(jobId);
        iScheduleNotificationService.saveOrUpdate(dao);
    }

    /**
     * license过期提醒
     *
     * @param license license whose expiry is notified
     * @throws SchedulerException SchedulerException
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean scheduleLicenseExpireNotify(LicenseDao license, Integer day, String lang) throws SchedulerException {
        // Builds a one-off notification for the current user, on email and SMS when they have
        // each. It returns false without scheduling anything when the user cannot be found or has
        // neither contact.
        ScheduleNotificationDao dao = new ScheduleNotificationDao();
        dao.setId(String.valueOf(UUID.randomUUID()));
        dao.setPeriodType(PeriodType.Once.getId());
        dao.setContent(MessageUtils.message(lang, "email.license.expire.notify" +
                ".content"));
        dao.setTitle(MessageUtils.message(lang, "email.license.expire.notify.title"));
        UserDao user = userMapper.selectById(LoginUserHolder.getUserId());
        if (Objects.isNull(user)) {
            return false;
        }
        if (StringUtil.isBlank(user.getEmail()) && StringUtil.isBlank(user.getPhone())) {
            return false;
        }
        if (StringUtil.isNotBlank(user.getEmail())) {
            dao.setIsEmail(true);
            dao.setEmail(user.getEmail());
        }
        if (StringUtil.isNotBlank(user.getPhone())) {
            dao.setIsSms(true);
            dao.setPhone(user.getPhone());
        }
        // Fires day days before the license end, or one day from now when that point has already
        // passed. For example, with day 7 a license ending in 30 days notifies in 23 days, and one
        // ending in 3 days notifies tomorrow.
        LocalDateTime subtract = license.getLicenseEndDate().minusDays(day);
        LocalDateTime now = LocalDateTime.now();
        if (now.isAfter(subtract)) {
            dao.setDateTimeOfOnce(now.plusDays(1));
        } else {
            dao.setDateTimeOfOnce(license.getLicenseEndDate().minusDays(day));
        }
        // With the period type set to Once, validatePeriod requires dateTimeOfOnce to pass
        // CronUtils' range check against now. The email comes from the user record but is checked
        // in the same comma-separated form as user input.
        validatePeriod(dao);
        validateEmails(dao.getEmail());
        // This is checked against the license end rather than the notification time. A range that
        // CronUtils reports as invalid from now ends in an exception, not a false return.
        if (CronUtils.isInvalidTimeRange(now, license.getLicenseEndDate())) {
            throw new CustomException(ResultCode.JOB_TimeCompare_Exception);
        }
        String jobId = iJobService.createJob(buildJobCreateDto(dao));
        dao.setJobId(jobId);
        return iScheduleNotificationService.saveOrUpdate(dao);
    }

    /**
     * save or update a notification
     *
     * @param dto to create or update
     * @throws SchedulerException SchedulerException
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateNotification(ScheduleNotificationDto dto) throws SchedulerException {
        // Unlike saveNotification, the DTO id is kept, because it selects the record to update.
        ScheduleNotificationDao dao = BeanUtil.copyProperties(dto, ScheduleNotificationDao.class);
        ScheduleNotificationDao existingScheduleNotificationDao = iScheduleNotificationService.getById(dao.getId());
        if (existingScheduleNotificationDao == null) {
            throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        // Ownership is by username: a record whose createUser differs from the logged-in username
        // is refused before anything is written.
        if (ObjectUtil.notEqual(existingScheduleNotificationDao.getCreateUser(), LoginUserHolder.getUsername())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // update database.
        if (iScheduleNotificationService.saveOrUpdate(dao)) {
            ScheduleNotificationDao updateScheduleNotificationDao = iScheduleNotificationService.getById(dao.getId());
            if (ObjectUtil.notEqual(updateScheduleNotificationDao.getCreateUser(), LoginUserHolder.getUsername())) {
                throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
            }
            validateEmails(updateScheduleNotificationDao.getEmail());
            // On update the start/end range check applies to every period type, Once included,
            // unlike on creation.
            if (CronUtils.isInvalidTimeRange(updateScheduleNotificationDao.getStartTime(), updateScheduleNotificationDao.getEndTime())) {
                throw new CustomException(ResultCode.JOB_TimeCompare_Exception);
            }
            validatePeriod(updateScheduleNotificationDao);
            JobUpdateDto jobUpdateDto = buildJobUpdateDto(updateScheduleNotificationDao);
            iJobService.updateJob(jobUpdateDto);
        } else throw new CustomException(ResultCode.DATABASE_EXECUTION_ERROR);
    }


    /**
     * Delete a notification
     *
     * @param id id of notification
     * @throws SchedulerException if an error occurs during job deletion
     */
    @Transactional(rollbackFor = Exception.class)
    public void deleteNotification(String id) throws SchedulerException {
        // Runs the same existence and creator checks as update, then deletes the job before the
        // row, both inside one transaction.
        ScheduleNotificationDao scheduleNotificationDao = iScheduleNotificationService.getById(id);
        // 先查数据库是否存在，不存在就直接抛异常
        if (scheduleNotificationDao == null) {
            throw new CustomException(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        // 判断权限
        if (ObjectUtil.notEqual(scheduleNotificationDao.getCreateUser(), LoginUserHolder.getUsername())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        iJobService.deleteJob(scheduleNotificationDao.getJobId());
        iScheduleNotificationService.removeById(scheduleNotificationDao);
    }

    public void publishNotification(String id) {
        ScheduleNotificationDao scheduleNotificationDao = iScheduleNotificationService.getById(id);

        // A record that no longer exists is skipped silently. SMS and email are independent, so
        // one record can publish both events, one, or neither.
        if (Objects.isNull(scheduleNotificationDao)) return;

        // Conditionally send SMS notification
        if (Objects.nonNull(scheduleNotificationDao.getIsSms()) && scheduleNotificationDao.getIsSms() && StringUtil.isNotBlank(scheduleNotificationDao.getPhone())) {
            // SMS goes out only when isSms is true and a phone is present. Title and content are
            // shared by both channels.
            CustomSmsNotificationEvent customSmsNotificationEvent = new CustomSmsNotificationEvent();
            customSmsNotificationEvent.setContent(scheduleNotificationDao.getContent());
            customSmsNotificationEvent.setTitle(scheduleNotificationDao.getTitle());
            customSmsNotificationEvent.setTo(scheduleNotificationDao.getPhone());
            SpringUtil.getApplicationContext().publishEvent(customSmsNotificationEvent);
        }

        // Conditionally send Email notification
        if (Objects.nonNull(scheduleNotificationDao.getIsEmail()) && scheduleNotificationDao.getIsEmail() && StringUtil.isNotBlank(scheduleNotificationDao.getEmail())) {
            // The email target is the stored email string as it is. It may hold several
            // comma-separated addresses, since validateEmails accepts that form.
            CustomEmailNotificationEvent customEmailNotificationEvent = new CustomEmailNotificationEvent();
            customEmailNotificationEvent.setContent(scheduleNotificationDao.getContent());
            customEmailNotificationEvent.setTitle(scheduleNotificationDao.getTitle());
            customEmailNotificationEvent.setTo(scheduleNotificationDao.getEmail());
            SpringUtil.getApplicationContext().publishEvent(customEmailNotificationEvent);
        }
    }


    /**
     * Checks only the fields the chosen period type needs. Daily records and any type not listed
     * get no field checks here.
     */
    private void validatePeriod(ScheduleNotificationDao dao) {
        if (Objects.equals(dao.getPeriodType(), PeriodType.Once.getId())) {
            if (Objects.isNull(dao.getDateTimeOfOnce())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dateTimeOfOnce cannot be null");
            }
            if (CronUtils.isInvalidTimeRange(LocalDateTime.now(), dao.getDateTimeOfOnce())) {
                throw new CustomException(ResultCode.JOB_TimeCompareWithDateTimeOfOnce_Exception);
            }
        }

        if (Objects.equals(dao.getPeriodType(), PeriodType.Weekly.getId())) {
            if (Objects.isNull(dao.getNotifyTime())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "notificationTime cannot be null");
            }
            if (Objects.isNull(dao.getDayOfWeek())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dayOfWeek can not be null");
            }
            // dayOfWeek must lie in 1 to 7, so 0 or 8 is rejected.
            if (dao.getDayOfWeek() < 1 || dao.getDayOfWeek() > 7) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dayOfWeek is out of range(1-7)");
            }
        }

        if (StringUtil.isAnyOf(dao.getPeriodType(), PeriodType.Monthly.getId(), PeriodType.ThreeMonth.getId(), PeriodType.SixMonth.getId())) {
            if (Objects.isNull(dao.getNotifyTime())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "notificationTime cannot be null");
            }
            if (Objects.isNull(dao.getDayOfMonth())) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dayOfMonth can not be null");
            }
            // Capping dayOfMonth at 28 keeps the day present in every month, February included, so
            // monthly, three-month and six-month jobs fire every cycle. The values 29, 30 and 31
            // are rejected.
            if (dao.getDayOfMonth() < 1 || dao.getDayOfMonth() > 28) {
                throw new CustomException(ResultCode.COMMON_PARAMETER_INVALID, "dayOfMonth is out of range(1-28)");
            }
        }
    }

    private void validateEmails(String emails) {
        // if email number is empty, pass the verification
        if (StringUtil.isNotBlank(emails)) {
            List<String> emailList = StringUtil.split(emails, ",");
            for (String email : emailList) {
                if (!Validator.isEmail(email)) {
                    throw new CustomException(ResultCode.COMMON_EMAIL_FORMAT_NOT_CORRECT);
                }
            }
        }
    }

    private JobCreateDto buildJobCreateDto(ScheduleNotificationDao dao) {
        // Every notification job shares the same group, handler and name; only the handler
        // parameter, cron and dates differ per record.
        JobCreateDto jobCreateDto = new JobCreateDto();

        // 固定的 Job 参数
        jobCreateDto.setJobGroup("NotificationGroup");
        jobCreateDto.setHandlerName("customNotifyJob");
        jobCreateDto.setName("CustomNotifyJob");

        jobCreateDto.setHandlerParam(dao.getId());

        // 构建 Cron 表达式
        String cronExpression = buildCronExpression(dao);
        jobCreateDto.setCronExpression(cronExpression);

        jobCreateDto.setMonitorTimeout(1000);
        jobCreateDto.setRetryCount(3);
        jobCreateDto.setRetryInterval(1000);
        jobCreateDto.setNeedLog(true);

        // Start and end dates are set only when present, so a record without them is bounded by
        // its cron alone.
        if (Objects.nonNull(dao.getEndTime())) {
            jobCreateDto.setEndDate(DateTimeUtils.toDate(dao.getEndTime()));
        }
        if (Objects.nonNull(dao.getStartTime())) {
            jobCreateDto.setStartDate(DateTimeUtils.toDate(dao.getStartTime()));
        }
        return jobCreateDto;
    }

    private JobUpdateDto buildJobUpdateDto(ScheduleNotificationDao dao) {
        // Starts from a copy of the stored job so that its group, handler and parameter carry
        // over, then replaces the cron. A null start or end time leaves the job's existing date in
        // place rather than clearing it.
        JobDao selectedJob = iJobService.getJob(dao.getJobId());
        if (selectedJob == null) {
            throw new CustomException(ResultCode.JOB_NOT_EXISTS);
        }
        JobUpdateDto jobUpdateDto = new JobUpdateDto();
        // update one trigger with new properties.
        BeanUtil.copyProperties(selectedJob, jobUpdateDto);
        String cronExpression = buildCronExpression(dao);
        jobUpdateDto.setCronExpression(cronExpression);
        if (Objects.nonNull(dao.getEndTime())) {
            jobUpdateDto.setEndDate(DateTimeUtils.toDate(dao.getEndTime()));
        }
        if (Objects.nonNull(dao.getStartTime())) {
            jobUpdateDto.setStartDate(DateTimeUtils.toDate(dao.getStartTime()));
        }
        return jobUpdateDto;
    }

    private String buildCronExpression(ScheduleNotificationDao dao) {
        String cron = null;
        // Monthly, three-month and six-month differ only in the first argument to getMonthlyCron:
        // 1, 3 or 6. Daily passes false where the shutdown manager passes its exclude-weekend
        // flag. A type not listed leaves cron null.
        switch (PeriodType.fromId(dao.getPeriodType())) {
            case Once:
                cron = CronUtils.getCronByDateTime(dao.getDateTimeOfOnce());
                break;
            case Daily:
                cron = CronUtils.getDailyCron(dao.getNotifyTime(), false);
                break;
            case Weekly:
                cron = CronUtils.getWeeklyCron(dao.getDayOfWeek(), dao.getNotifyTime());
                break;
            case Monthly:
                cron = CronUtils.getMonthlyCron(1, dao.getDayOfMonth(), dao.getNotifyTime());
                break;
            case ThreeMonth:
                cron = CronUtils.getMonthlyCron(3, dao.getDayOfMonth(), dao.getNotifyTime());
                break;
            case SixMonth:
                cron = CronUtils.getMonthlyCron(6, dao.getDayOfMonth(), dao.getNotifyTime());
                break;
        }
        return cron;
    }

}
