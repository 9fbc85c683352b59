/*
 * Checks the cached license on a schedule and downgrades it when needed. With no cached license or
 * a blank license uuid it does nothing. Otherwise a VIP license that LicenseInitManager reports
 * invalid, or a detected clock rollback, leads to applyFreeLimits, a cache save and a
 * LicenseChangeEvent. Rollback is judged against the newest-first time list that LicenseTimeJob
 * keeps in system config.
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
 * 检索设备的license状态
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class LicenseCheckJob implements JobHandler
{
	private final LicenseInitManager licenseInitManager;
	private final SysConfigService iSysConfigService;

	@Override
	public String execute(String param, String jobLogId, String jobId) throws Exception
	{
		LicenseDao dao = licenseInitManager.getLicenseCache();
		if (Objects.isNull(dao))
		{
			return "success";
		}
		if (StringUtil.isBlank(dao.getLicenseUuid()))
		{
			return "success";
		}
		LicenseType licenseType = dao.getLicenseType();
		//包括删除的license，或者超期，或者时间回调
		if (LicenseType.VIP.equals(licenseType) && licenseInitManager.isLicenseInvalid(dao) || isTimeRollback())
		{
			LicenseDao updateLicenseDao = licenseInitManager.applyFreeLimits(dao);
			licenseInitManager.saveLicenseCache(dao);
			SpringUtil.publishEvent(new LicenseChangeEvent(updateLicenseDao));
		}
		return "success";
	}

	/**
	 * 如果系统时间比最近记录的时间早，视为时间回调
	 *
	 * @return 返回是否时间回调
	 */
	private boolean isTimeRollback()
	{
		long loginTime = (new Date()).getTime();
		LicenseTimeSetting licenseTimeSetting = iSysConfigService.getConfig(LicenseTimeSetting.class);
		// A missing setting or an empty time list counts as a rollback.
		if (Objects.isNull(licenseTimeSetting) || CollectionUtils2.isEmpty(licenseTimeSetting.getSeconds()))
		{
			return true;
		}
		List<Long> seconds = licenseTimeSetting.getSeconds();
		boolean isTimeRollback = false;
		// The result is whether now is earlier than the first entry. With [1000, 900] and now at
		// 950, the first test sets true and the second breaks. With now at 1200, the first test
		// breaks and false is returned.
		for (Long last : seconds)
		{
			if (loginTime < last)
			{
				isTimeRollback = true;
			}
			else
			{
				break;
			}
		}
		return isTimeRollback;
	}
}
