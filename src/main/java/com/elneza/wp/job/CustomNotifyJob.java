/*
 * Scheduled-job handler that passes its raw parameter string unchanged to
 * ScheduleNotificationManager.publishNotification and reports success. It uses neither the job log
 * id nor the job id.
 */
package com.elneza.wp.job;

import com.elneza.wp.businessService.ScheduleNotificationManager;
import com.elneza.wp.common.quartz.core.handler.JobHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 定制消息推送任务
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class CustomNotifyJob implements JobHandler
{
	private final ScheduleNotificationManager scheduleNotificationManager;

	@Override
	public String execute(String param, String jobLogId, String jobId)
	{
		scheduleNotificationManager.publishNotification(param);
		return "success";
	}
}
