/*
 * Device shutdown action logs over DeviceShutdownActionLogDao: paging, adding one record, deleting
 * by a device id list with an int count, and lookup by job id.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.log.QueryDeviceShutdownActionLogDto;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

import java.util.List;

/**
 * 设备关终机动作日志(DeviceShutdownActionLog)表服务接口
 */
public interface DeviceShutdownActionLogService extends IService<DeviceShutdownActionLogDao> {

	/**
	 * @param searchCondition 查询条件
	 * @param pageQuery      分页参数
	 * @return 分页数据
	 */
	TableDataInfo<DeviceShutdownActionLogDao> queryPageList(QueryDeviceShutdownActionLogDto searchCondition, PageQuery pageQuery);

	void add(DeviceShutdownActionLogDao dao);

	/**
	 * 根据设备id列表删除数据
	 */
	int deleteByDeviceIds(List<String> deviceIdList);

	/**
	 * Returns a list for one job id, so a single job can have several log rows.
	 */
	List<DeviceShutdownActionLogDao> getScheduleShutdownLogByJobId(String jobId);
}
