/*
 * Alarm definition records over AlarmDefinitionDao, with the IService CRUD methods, a paged query
 * that returns AlarmDefinitionVo rows, and one single-record lookup.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.dto.customAlarm.QueryDeviceAlarmDefinitionDto;
import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefinitionVo;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;

/**
 * 告警定义(AlarmDefinition)表服务接口
 */
public interface AlarmDefinitionService extends IService<AlarmDefinitionDao> {

	/**
	 * @param searchCondition 查询条件
	 * @param pageQuery       分页参数
	 * @return 分页数据
	 */
	TableDataInfo<AlarmDefinitionVo> queryPageList(QueryDeviceAlarmDefinitionDto searchCondition, PageQuery pageQuery);

	/**
	 * Looks up by the pair of device id and field name and returns the entity itself, not a view
	 * object.
	 */
	AlarmDefinitionDao getByDeviceIdAndFieldName(String deviceId, String fieldName);
}
