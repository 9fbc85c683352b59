/*
 * Maintains the system-config time list used for rollback detection. On each run with a cached
 * license that has a uuid, it compares the current time with the newest recorded entry and
 * downgrades the license to FREE if the clock has not advanced. It then pushes the current time to
 * the front, drops the oldest entry and saves the setting.
 */
package com.elneza.wp.job;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.license.LicenseType;
import com.elneza.wp.bean.event.license.LicenseChangeEvent;
import com.elneza.wp.bean.po.sysconfig.LicenseTimeSetting;
import com.elneza.wp.businessService.LicenseInitManager;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.service.SysConfigService;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 处理定时存储jvm时间到数据库操作
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class LicenseTimeJob implements JobHandler
{
	private final LicenseInitManager licenseInitManager;
	private final SysConfigService iSysConfigService;

	@Override
	public String execute(String param, String jobLogId, String jobId) throws Exception
	{
		LicenseDao licenseDao = licenseInitManager.getLicenseCache();
		if (Objects.isNull(licenseDao))
		{
			return "success";
		}
		if (StringUtil.isBlank(licenseDao.getLicenseUuid()))
		{
			return "success";
		}
		//保存最近的登录时间
		LicenseTimeSetting licenseTimeSetting = iSysConfigService.getConfig(LicenseTimeSetting.class);
		if (Objects.isNull(licenseTimeSetting) || CollectionUtils2.isEmpty(licenseTimeSetting.getSeconds()))
		{
			licenseTimeSetting = new LicenseTimeSetting();
		}
		long loginTime = (new Date()).getTime();
		List<Long> seconds = licenseTimeSetting.getSeconds();
		if (CollectionUtils2.isNotEmpty(seconds))
		{
			//如果当前时间不晚于最近记录的时间，将license降为免费版
			if (loginTime <= seconds.getFirst())
			{
				licenseDao.setLicenseType(LicenseType.FREE);
				licenseInitManager.saveLicenseCache(licenseDao);
				SpringUtil.publishEvent(new LicenseChangeEvent(licenseDao));
			}
		}
		//更新登录时间
		if (CollectionUtils2.isNotEmpty(seconds))
		{
			// Removing the last entry before adding at the front keeps the list length unchanged:
			// [300, 200, 100] at time 400 becomes [400, 300, 200]. A one-entry list becomes empty
			// and is refilled by add.
			seconds.removeLast();
		}
		if (CollectionUtils2.isEmpty(seconds))
		{
			seconds.add(loginTime);
		}
		else
		{
			seconds.addFirst(loginTime);
		}
		iSysConfigService.saveConfig(LicenseTimeSetting.class.getSimpleName(), licenseTimeSetting);
		return "success";
	}
}
