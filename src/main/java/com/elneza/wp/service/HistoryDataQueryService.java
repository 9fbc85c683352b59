/*
 * Declares device history data access as a MyBatis-Plus IService over HistoryDataDao. It covers a
 * paged query driven by a condition DTO and deletion of rows older than a given time, either for
 * every device or for a list of device ids. It can also drop a table by name and compute
 * statistics over a time window, either for one device or per hour across several devices.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.history.QueryHistoryDataDto;
import com.elneza.wp.bean.entity.HistoryDataDao;
import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.bean.vo.history.DataStatisticPerHourVo;
import com.elneza.wp.bean.vo.history.HistoryDataVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 设备历史数据(HistoryData)表服务接口
 */
public interface HistoryDataQueryService extends IService<HistoryDataDao> {
	/**
	 * @param searchCondition 查询条件
	 * @param pageQuery      分页参数
	 * @return 分页数据
	 */
	TableDataInfo<HistoryDataVo> queryPage(QueryHistoryDataDto searchCondition, PageQuery pageQuery);


	/**
	 * 删除指定时间之前的数据
	 */
	int deleteBefore(LocalDateTime specifyTime);

	/**
	 * 根据设备id列表删除指定时间之前的数据
	 */
	int deleteDevicesBefore(List<String> deviceIdList, LocalDateTime specifyTime);

	/**
	 * 删除表
	 */
	void dropTable(String tableName);

	/**
	 * Covers a single device and tag over the startTime to endTime window, with dateType passed as
	 * a plain string, and returns a list of statistic entities.
	 */
	List<HistoryDataStatisticsDao> queryStatistics(String deviceId, String tag, LocalDateTime startTime, LocalDateTime endTime, String dateType);

	/**
	 * Multi-device form of queryStatistics that returns one per-hour value object instead of a
	 * list.
	 */
	DataStatisticPerHourVo queryStatisticsPerHour(List<String> deviceIds, String tag, LocalDateTime startTime, LocalDateTime endTime, String dateType);
}
