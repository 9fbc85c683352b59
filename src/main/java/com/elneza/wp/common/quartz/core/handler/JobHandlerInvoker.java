/*
 * Quartz job that runs every scheduled job. It reads the job settings from the merged job data map
 * and, when logging is on, records a RUNNING log entry. It then looks up the handler bean by name
 * and runs it, and writes the outcome and duration back asynchronously. On failure with retries
 * left, it waits the retry interval and asks Quartz to fire it again at once. Quartz raises the
 * refire count on each retry, and that count is what the retry limit is checked against.
 */
package com.elneza.wp.common.quartz.core.handler;

import cn.hutool.core.exceptions.ExceptionUtil;

import com.elneza.wp.common.quartz.core.enums.JobLogStatusEnum;
import com.elneza.wp.common.quartz.core.scheduler.SchedulerManager;
import com.elneza.wp.common.quartz.core.service.JobLogCommonService;

import jakarta.annotation.Resource;

import java.time.Duration;
import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * The Quartz job behind every scheduled job: looks up the {@link JobHandler} bean named by the
 * job, executes it and, when the job keeps a log, writes the job log. A failed execution is fired
 * again after the retry interval until the retry count is used up.
 */
@Slf4j
@DisallowConcurrentExecution
public class JobHandlerInvoker extends QuartzJobBean {

    @Resource
    private ApplicationContext applicationContext;

    @Resource
    private JobLogCommonService jobLogCommonService;

    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The merged map overlays trigger data on job detail data. So a one-off trigger from
        // triggerJob replaces the id, handler name and param but keeps the retry and log settings
        // stored with the job.
        JobDataMap data = context.getMergedJobDataMap();
        String jobId = data.getString(SchedulerManager.JOB_ID);
        String jobGroup = context.getJobDetail().getKey().getGroup();
        String handlerName = data.getString(SchedulerManager.HANDLER_NAME);
        String handlerParam = data.getString(SchedulerManager.HANDLER_PARAM);
        int retryCount = data.getIntValue(SchedulerManager.RETRY_COUNT);
        int retryInterval = data.getIntValue(SchedulerManager.RETRY_INTERVAL);
        boolean needLog = data.getBooleanValue(SchedulerManager.NEED_LOG);
        int refireCount = context.getRefireCount();
        // Execution number, starting at 1. For example, the second retry has refireCount 2 and
        // executeIndex 3.
        int executeIndex = refireCount + 1;

        LocalDateTime beginTime = LocalDateTime.now();
        String jobLogId = null;
        if (needLog) {
            // The log entry is created before the handler runs, so a handler can use jobLogId.
            // When logging is off, the handler receives null.
            jobLogId = jobLogCommonService.createJobLog(jobId, jobGroup, beginTime, handlerName, handlerParam,
                    executeIndex, JobLogStatusEnum.RUNNING.getStatus());
        }
        String result = null;
        Throwable exception = null;
        try {
            // A missing bean or a bean of the wrong type throws here. It is caught below like any
            // handler failure, so it is logged and retried too.
            JobHandler jobHandler = applicationContext.getBean(handlerName, JobHandler.class);
            result = jobHandler.execute(handlerParam, jobLogId, jobId);
        } catch (Throwable e) {
            exception = e;
            log.error("[executeInternal][job({}) handler({}) execution {} failed]", jobId, handlerName, executeIndex, e);
        }
        if (jobLogId != null) {
            LocalDateTime endTime = LocalDateTime.now();
            // On success the handler's result is stored; on failure the root cause message of the
            // exception is stored. The duration in milliseconds is cast to int.
            jobLogCommonService.updateJobLogResultAsync(jobLogId, endTime,
                    (int) Duration.between(beginTime, endTime).toMillis(), exception == null,
                    exception == null ? result : ExceptionUtil.getRootCauseMessage(exception));
        }
        // For example, with retryCount 2 a job that keeps failing runs three times. After the
        // third failure (refireCount 2) no exception is thrown, so Quartz treats that run as
        // finished.
        if (exception != null && refireCount < retryCount) {
            try {
                Thread.sleep(Math.max(retryInterval, 0));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The second argument asks Quartz to refire immediately, so the delay between attempts
            // comes only from the sleep above. An interrupt cuts the sleep short but still leads
            // to the refire.
            throw new JobExecutionException(exception, true);
        }
    }
}
