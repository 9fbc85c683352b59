/*
 * Declares history statistics access as a MyBatis-Plus IService over HistoryDataStatisticsDao:
 * listing rows that match a query DTO, deleting rows older than a time for all or listed devices,
 * and building per-day results.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.history.QueryHistoryDataStatisticsDto;
import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.bean.vo.history.DataStatisticPerDayVo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 设备历史数据表服务接口
 */
public interface HistoryDataStatisticsService extends IService<HistoryDataStatisticsDao> {
	/**
	 * 获取所有符合条件的统计数据
	 */
	List<HistoryDataStatisticsDao> queryStatistics(QueryHistoryDataStatisticsDto queryPageDto);

	/**
	 * Applies no device filter; deleteByDeviceIdsBefore limits the same cut-off to the listed
	 * devices.
	 */
	int deleteBefore(LocalDateTime specifyTime);

	/**
	 * 根据设备id列表删除指定时间之前的数据
	 */
	int deleteByDeviceIdsBefore(List<String> deviceIdList, LocalDateTime specifyTime);


	DataStatisticPerDayVo getPerDayStatistics(List<String> deviceIds, String tag, LocalDateTime startTime, LocalDateTime endTime, String dateType);
}
