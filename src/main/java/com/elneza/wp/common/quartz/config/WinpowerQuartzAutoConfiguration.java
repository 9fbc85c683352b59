/*
 * Spring Boot auto-configuration for scheduled jobs. It loads common-quartz.yml through the YAML
 * property source factory, turns on Spring's @Scheduled support, and wraps the Quartz Scheduler
 * bean in a SchedulerManager.
 */
package com.elneza.wp.common.quartz.config;

import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.common.quartz.core.scheduler.SchedulerManager;

import org.quartz.Scheduler;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 定时任务配置
 */
@PropertySource(value = "classpath:common-quartz.yml", factory = YamlPropertySourceFactory.class)
@EnableScheduling
@AutoConfiguration
public class WinpowerQuartzAutoConfiguration {
	/**
	 * A Scheduler bean must already exist in the context; without one, this bean cannot be
	 * created.
	 */
	@Bean
	public SchedulerManager schedulerManager(Scheduler scheduler) {
		return new SchedulerManager(scheduler);
	}


}
