/*
 * Job handler that calls DiscoveryManager.unregisterService and then registerService on each run,
 * and InitialJob schedules it every five minutes.
 */
package com.elneza.wp.job;

import com.elneza.wp.businessService.DiscoveryManager;
import com.elneza.wp.common.quartz.core.handler.JobHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 实现服务注册的job
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class RegisterJmDnsJob implements JobHandler
{

	private final DiscoveryManager discoveryManager;

	@Override
	public String execute(String param, String jobLogId, String jobId)
	{
		discoveryManager.unregisterService();
		discoveryManager.registerService();
		return "register success";
	}
}
