/*
 * Registers the application's built-in background jobs. registerInitialJobs builds one
 * JobCreateDto per job and hands each one to JobService.replaceJob. Each job has a fixed id, and
 * its handler name is the job name with a lower-case first letter, so every registration run
 * passes the same id and handler for the same job.
 */
package com.elneza.wp.job;

import com.elneza.wp.bean.dto.job.JobCreateDto;
import com.elneza.wp.businessService.DeviceHistoryManager;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.service.JobService;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.quartz.SchedulerException;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class InitialJob
{
	private final JobService iJobService;
	private final DeviceHistoryManager deviceHistoryManager;
	public static final String DEFAULT_GROUP = "DEFAULT";
	private static final String REGISTER_JMDNS_JOB_ID = "00000000-0000-0000-0000-000000000000";
	private static final String SEND_DEVICE_DATA_ID = "00000000-0000-0000-0000-000000000001";
	public static final String LOG_DEVICE_DATA_JOB_ID = "00000000-0000-0000-0000-000000000002";
	public static final String LICENSE_CHECK_JOB_ID = "00000000-0000-0000-0000-000000000003";
	public static final String LICENSE_TIME_JOB_ID = "00000000-0000-0000-0000-000000000004";
	public static final String DEVICE_STATUS_JOB_ID = "00000000-0000-0000-0000-000000000005";
	public static final String SHUTDOWN_JOB_ID = "00000000-0000-0000-0000-000000000006";

	public void registerInitialJobs() throws SchedulerException
	{
		List<JobCreateDto> initialJobList = getInitialJobList();
		if (CollectionUtils2.isEmpty(initialJobList))
		{
			return;
		}
		for (JobCreateDto r : initialJobList)
		{
			iJobService.replaceJob(r);
		}
	}

	/**
	 * 获取系统初始任务
	 */
	private List<JobCreateDto> getInitialJobList()
	{
		List<JobCreateDto> rs = new ArrayList<>();
		// Cron fields start with seconds. "0 0/1 * * * ?" fires at second 0 of every minute, "0
		// 0/5 * * * ?" every five minutes, "0/2 * * * * ?" every two seconds and "0/1 * * * * ?"
		// every second.
		rs.add(createJobDto(SEND_DEVICE_DATA_ID, "sendDeviceDataJob", "SendDeviceDataJob", "0 0/1 * * * ?", 1000, 1000));
		rs.add(createJobDto(REGISTER_JMDNS_JOB_ID, "registerJmDnsJob", "RegisterJmDnsJob", "0 0/5 * * * ?", 1000, 1000));
		// Only the device-log job takes its schedule from DeviceHistoryManager instead of a fixed
		// expression.
		rs.add(createJobDto(LOG_DEVICE_DATA_JOB_ID, "logDeviceDataJob", "LogDeviceDataJob", deviceHistoryManager.getDeviceLogCronExpression(), 1000, 1000));
		rs.add(createJobDto(LICENSE_CHECK_JOB_ID, "licenseCheckJob", "LicenseCheckJob", "0 0/1 * * * ?", 1000, 1000));
		rs.add(createJobDto(LICENSE_TIME_JOB_ID, "licenseTimeJob", "LicenseTimeJob", "0 0/5 * * * ?", 1000, 1000));
		rs.add(createJobDto(DEVICE_STATUS_JOB_ID, "detectDeviceStatusJob", "DetectDeviceStatusJob", "0/2 * * * * ?", 2000, 2000));
		rs.add(createJobDto(SHUTDOWN_JOB_ID, "detectShutdownJob", "DetectShutdownJob", "0/1 * * * * ?", 1000, 1000));
		return rs;
	}

	/**
	 * Every built-in job gets the DEFAULT group, an empty handler parameter, zero retries and
	 * logging turned off. jobTimeout and retryInterval are passed straight through as the monitor
	 * timeout and the retry interval.
	 */
	private JobCreateDto createJobDto(String jobId, String executor, String name, String cron, int jobTimeout, int retryInterval)
	{
		JobCreateDto dto = new JobCreateDto();
		dto.setId(jobId);
		dto.setJobGroup(DEFAULT_GROUP);
		dto.setHandlerName(executor);
		dto.setName(name);
		dto.setHandlerParam("");
		dto.setCronExpression(cron);
		dto.setMonitorTimeout(jobTimeout);
		dto.setRetryCount(0);
		dto.setRetryInterval(retryInterval);
		dto.setNeedLog(false);
		return dto;
	}
}
