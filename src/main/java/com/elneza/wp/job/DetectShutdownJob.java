/*
 * Polled job that raises power-source communication checks. For each detect row that is idle and
 * whose execution interval has passed since its last processing time, it publishes a
 * ShutdownDetectEvent for the row's power source id and persists the new processing time.
 * InitialJob schedules it every second, so the per-row interval sets the real polling rate.
 */
package com.elneza.wp.job;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.JobShutdownDao;
import com.elneza.wp.bean.event.shutdown.ShutdownDetectEvent;
import com.elneza.wp.common.core.enums.shutdown.JobBusyStatus;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.mapper.JobShutdownMapper;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 发布供电设备通信事件
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class DetectShutdownJob implements JobHandler
{

	private final JobShutdownMapper jobShutdownMapper;


	@Override
	public String execute(String param, String jobLogId, String jobId) throws Exception
	{
		log.debug("job执行时间：" + System.currentTimeMillis());
		List<JobShutdownDao> allJobs = jobShutdownMapper.selectDetectList();
		if (CollectionUtils2.isEmpty(allJobs))
		{
			return "success,no detect shutdown job";
		}
		long now = System.currentTimeMillis();
		for (JobShutdownDao e : allJobs)
		{
			long passMilliSecond = (now - e.getLastProcessedTime());
			if (JobBusyStatus.idle.name().equals(e.getStatus()) && (passMilliSecond >= e.getExeInterval()))
			{
				log.debug("job-电源轮询时间：" + System.currentTimeMillis());
				ShutdownDetectEvent event = new ShutdownDetectEvent();
				event.setDeviceId(e.getPowerSourceId());
				
				// The time is set on the row before publishing, but the row is written only after
				// publishEvent returns. If a listener throws, the stored time stays unchanged and
				// the row remains due on the next run.
				e.setLastProcessedTime(now);
				SpringUtil.getApplicationContext().publishEvent(event);
				jobShutdownMapper.updateById(e);
			}
		}
		return "success";
	}
}
