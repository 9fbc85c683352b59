/*
 * Runs a scheduled battery test by parsing the job parameter as a ScheduleBatteryTestDao and
 * passing it, with the job log id, to DeviceControlApi. When skipping is enabled and the period is
 * monthly or longer, it first collects the devices that had an AC-fail discharge within a
 * look-back window and passes that set to the test call. Otherwise the set passed is empty.
 */
package com.elneza.wp.job;

import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.log.QueryBatteryDischargeListDto;
import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.common.core.constant.PeriodType;
import com.elneza.wp.common.core.constant.ups.DischargeReason;
import com.elneza.wp.common.quartz.core.handler.JobHandler;
import com.elneza.wp.comms.api.DeviceControlApi;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.BatteryDischargeService;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 发送指令执行电池测试任务
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class BatteryTestJob implements JobHandler
{
	private final DeviceControlApi deviceControlApi;
	private final BatteryDischargeService iBatteryDischargeService;

	@Override
	public String execute(String param, String jobLogId, String jobId)
	{
		ScheduleBatteryTestDao scheduleBatteryTestDao = JSONUtil.toBean(param, ScheduleBatteryTestDao.class);
		Set<String> dischargedDeviceIds = new HashSet<>();
		// BooleanUtil.isTrue treats a null flag as false, so a missing setting never triggers the
		// look-back query.
		if (BooleanUtil.isTrue(scheduleBatteryTestDao.getSkipIfDischargeOccurred()) && scheduleBatteryTestDao.getPeriodType() >= PeriodType.Monthly.getId())
		{
			// The window grows by one month per period step above monthly. A period equal to the
			// Monthly id gives 1 month, and one above it gives 2 months.
			int monthBefore = scheduleBatteryTestDao.getPeriodType() - PeriodType.Monthly.getId() + 1;
			LocalDateTime beforeTime = LocalDateTime.now().minusMonths(monthBefore);
			QueryBatteryDischargeListDto queryBatteryDischargeListDto = new QueryBatteryDischargeListDto();
			queryBatteryDischargeListDto.setDeviceIds(scheduleBatteryTestDao.getDeviceIds());
			queryBatteryDischargeListDto.setStartTime(beforeTime);
			queryBatteryDischargeListDto.setDischargeReason(DischargeReason.ACFail.getId());
			// Only the page returned for a fresh PageQuery is read. The filter covers the
			// scheduled devices and AC-fail discharges, with the start time set to beforeTime.
			TableDataInfo<BatteryDischargeDao> recentBatteryDischarges = iBatteryDischargeService.queryPageList(queryBatteryDischargeListDto, new PageQuery());
			if (ObjectUtil.isNotEmpty(recentBatteryDischarges.getData()))
			{
				for (BatteryDischargeDao dischargeDao : recentBatteryDischarges.getData())
				{
					// The set holds devices with a recent AC-fail discharge. The
					// set removes duplicates when a device discharged more than once.
					dischargedDeviceIds.add(dischargeDao.getDeviceId());
				}
			}
		}
		deviceControlApi.executeScheduleBatteryTest(scheduleBatteryTestDao, jobLogId, dischargedDeviceIds);
		return "success";
	}
}
