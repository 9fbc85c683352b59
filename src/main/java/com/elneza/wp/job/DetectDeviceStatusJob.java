/*
 * Polled job that raises device connection-status checks. For each loaded detect row that is idle
 * and whose execution interval has elapsed since its last processing time, it publishes a
 * DeviceStatusEvent with the row's device id and type, then stores the current time on the row.
 * InitialJob schedules it every two seconds, so each row's own interval decides how often its
 * check actually fires.
 */
package com.elneza.wp.job;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.bean.event.device.DeviceStatusEvent;
import com.elneza.wp.common.core.enums.shutdown.JobBusyStatus;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.mapper.JobDeviceStatusMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 发布设备连接状态检测事件
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class DetectDeviceStatusJob implements JobHandler
{
	private final JobDeviceStatusMapper jobDeviceStatusMapper;

	@Override
	public String execute(String param, String jobLogId, String jobId) throws Exception
	{
		List<JobDeviceStatusDao> allJobs = jobDeviceStatusMapper.selectDetectList();
		if (CollectionUtils2.isEmpty(allJobs))
		{
			return "success,no detect device status job";
		}
		long now = System.currentTimeMillis();
		for (JobDeviceStatusDao e : allJobs)
		{
			long passMilliSecond = (now - e.getLastProcessedTime());
			// With last processing at 10,000 and an interval of 5,000, the event fires at 15,000
			// but not at 14,999. Rows whose status is not idle are skipped.
			if (JobBusyStatus.idle.name().equals(e.getStatus()) && (passMilliSecond >= e.getExeInterval()))
			{
				DeviceStatusEvent event = new DeviceStatusEvent();
				//供电设备id
				event.setShutdownId(e.getDeviceId());
				event.setShutdownType(e.getDeviceType());
				SpringUtil.getApplicationContext().publishEvent(event);
				//防止job未查询出来
				e.setLastProcessedTime(now);
				jobDeviceStatusMapper.updateById(e);
			}
		}
		return "success";
	}
}
