/*
 * Creates, replaces, pauses, resumes, deletes and fires Quartz jobs that all run
 * JobHandlerInvoker. The handler name, param, retry settings and log flag are stored in each job's
 * data map under the keys defined here. Every job and its single cron trigger share the key made
 * of the job id and job group, so the other operations need only those two values.
 */
package com.elneza.wp.common.quartz.core.scheduler;

import com.elneza.wp.common.quartz.core.handler.JobHandlerInvoker;

import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Schedules jobs in Quartz. Each job runs {@link JobHandlerInvoker}, which calls the
 * {@link com.elneza.wp.common.quartz.core.handler.JobHandler} bean named by the handler name. The
 * Quartz job and its trigger are keyed by the job id within the job group.
 */
@RequiredArgsConstructor
public class SchedulerManager {

    /**
     * These keys must match the ones JobHandlerInvoker reads from the merged job data map.
     */
    public static final String JOB_ID = "JOB_ID";
    public static final String HANDLER_NAME = "HANDLER_NAME";
    public static final String HANDLER_PARAM = "HANDLER_PARAM";
    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final String RETRY_INTERVAL = "RETRY_INTERVAL";
    public static final String NEED_LOG = "NEED_LOG";

    private final Scheduler scheduler;

    /**
     * Add a job and schedule it on its cron expression.
     */
    public void addJob(String jobId, String jobGroup, String handlerName, String handlerParam, String cronExpression,
            Integer retryCount, Integer retryInterval, Boolean needLog, Date startDate, Date endDate)
            throws SchedulerException {
        // The job id is both the Quartz job name and an entry in its data map, so the invoker can
        // report it without parsing the key.
        JobDetail jobDetail = JobBuilder.newJob(JobHandlerInvoker.class)
                .withIdentity(jobId, jobGroup)
                .usingJobData(buildJobData(jobId, handlerName, handlerParam, retryCount, retryInterval, needLog))
                .build();
        // Quartz rejects a second job with an existing id and group, so adding the same job twice
        // fails rather than overwriting it.
        scheduler.scheduleJob(jobDetail, buildTrigger(jobId, jobGroup, cronExpression, startDate, endDate));
    }

    /**
     * Replace the settings and the trigger of a job.
     */
    public void updateJob(String jobId, String jobGroup, String handlerName, String handlerParam, String cronExpression,
            Integer retryCount, Integer retryInterval, Boolean needLog, Date startDate, Date endDate)
            throws SchedulerException {
        // The replace is done as delete then add, not as two steps in one transaction. If add
        // fails, for example on a bad cron expression, the old job is already gone.
        deleteJob(jobId, jobGroup, handlerName);
        addJob(jobId, jobGroup, handlerName, handlerParam, cronExpression, retryCount, retryInterval, needLog,
                startDate, endDate);
    }

    /**
     * Deleting a job in Quartz also removes its triggers.
     */
    public void deleteJob(String jobId, String jobGroup, String handlerName) throws SchedulerException {
        scheduler.deleteJob(new JobKey(jobId, jobGroup));
    }

    public void pauseJob(String jobId, String jobGroup, String handlerName) throws SchedulerException {
        scheduler.pauseJob(new JobKey(jobId, jobGroup));
    }

    public void resumeJob(String jobId, String jobGroup, String handlerName) throws SchedulerException {
        scheduler.resumeJob(new JobKey(jobId, jobGroup));
    }

    /**
     * Fire a job once now with the given handler param.
     */
    public void triggerJob(String jobId, String jobGroup, String handlerName, String handlerParam)
            throws SchedulerException {
        // Only the id, handler name and param go into this map. Retry count, retry interval and
        // the log flag come from the stored job data through the merge in the invoker.
        JobDataMap data = new JobDataMap();
        data.put(JOB_ID, jobId);
        data.put(HANDLER_NAME, handlerName);
        data.put(HANDLER_PARAM, handlerParam);
        // The job must already exist under this key; the one-off run leaves the cron trigger as it
        // is.
        scheduler.triggerJob(new JobKey(jobId, jobGroup), data);
    }

    private static JobDataMap buildJobData(String jobId, String handlerName, String handlerParam, Integer retryCount,
            Integer retryInterval, Boolean needLog) {
        JobDataMap data = new JobDataMap();
        data.put(JOB_ID, jobId);
        data.put(HANDLER_NAME, handlerName);
        data.put(HANDLER_PARAM, handlerParam);
        // A null retry count or interval becomes 0, and a null log flag becomes false, so the
        // invoker's int and boolean reads always find a value.
        data.put(RETRY_COUNT, Objects.requireNonNullElse(retryCount, 0));
        data.put(RETRY_INTERVAL, Objects.requireNonNullElse(retryInterval, 0));
        data.put(NEED_LOG, Boolean.TRUE.equals(needLog));
        return data;
    }

    private static Trigger buildTrigger(String jobId, String jobGroup, String cronExpression, Date startDate,
            Date endDate) {
        // The trigger shares the job's id and group. Without a start date, Quartz starts the
        // trigger now; without an end date, it never ends.
        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().withIdentity(jobId, jobGroup);
        if (Objects.nonNull(startDate)) {
            builder.startAt(startDate);
        }
        if (Objects.nonNull(endDate)) {
            builder.endAt(endDate);
        }
        // An invalid cron expression fails here, before anything reaches the scheduler.
        return builder.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
    }
}
