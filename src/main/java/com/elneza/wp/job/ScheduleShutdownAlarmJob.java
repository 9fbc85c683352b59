/*
 * Sends the countdown warning for a scheduled shutdown. It parses the job parameter as a
 * ScheduleShutdownDao and keeps only the UPS ids that DeviceFilterUtils reports as having normal
 * output. It then asks ScheduleShutdownManager for the next shutdown time and publishes a
 * ScheduleShutdownAlarmEvent with those ids and the seconds remaining. It returns early without
 * publishing when no UPS qualifies or there is no next time.
 */
package com.elneza.wp.job;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.event.schedule.ScheduleShutdownAlarmEvent;
import com.elneza.wp.businessService.ScheduleShutdownManager;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.comms.util.DeviceFilterUtils;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.stereotype.Component;

/**
 * 计划关机倒计时警告任务
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class ScheduleShutdownAlarmJob implements JobHandler
{
	private final ScheduleShutdownManager scheduleShutdownManager;

	@Override
	public String execute(String param, String jobLogId, String jobId)
	{
		ScheduleShutdownDao scheduleShutdown = JSONUtil.toBean(param, ScheduleShutdownDao.class);
		//获取允许关机的UPS id
		List<String> upsIds = DeviceFilterUtils.filterDeviceWithNormalOutput(scheduleShutdown.getDeviceIds());
		if (ObjectUtils.isEmpty(upsIds))
		{
			return "No UPS can be shutdown now";
		}
		LocalDateTime nextShutdownTime = scheduleShutdownManager.nextShutdownTime(scheduleShutdown);
		if (nextShutdownTime == null)
		{
			return "next schedule shutdown datetime is null";
		}
		LocalDateTime now = LocalDateTime.now();
		// Remaining seconds never go negative: a time at or before now gives 0. Partial seconds
		// are dropped, so now at 10:00:00 and a shutdown at 10:05:30.8 give 330.
		long secondsUntilShutdown = 0;
		if (nextShutdownTime.isAfter(now))
		{
			secondsUntilShutdown = ChronoUnit.SECONDS.between(now, nextShutdownTime);
		}
		ScheduleShutdownAlarmEvent shutdownAlarmEvent = new ScheduleShutdownAlarmEvent(upsIds, secondsUntilShutdown);
		SpringUtil.getApplicationContext().publishEvent(shutdownAlarmEvent);
		return "success";
	}
}
