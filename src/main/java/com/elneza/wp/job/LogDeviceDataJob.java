/*
 * Job handler that records data for all devices through DeviceHistoryManager.logAllDeviceData on
 * each run. InitialJob schedules it with a cron expression supplied by the same manager.
 */
package com.elneza.wp.job;

import com.elneza.wp.businessService.DeviceHistoryManager;
import com.elneza.wp.common.quartz.core.handler.JobHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 记录设备数据任务
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class LogDeviceDataJob implements JobHandler
{
	private final DeviceHistoryManager deviceHistoryManager;

	@Override
	public String execute(String param, String jobLogId, String jobId)
	{
		deviceHistoryManager.logAllDeviceData();
		return "success";
	}
}
