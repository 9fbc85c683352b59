package com.elneza.wp.comms.api;

import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;

import java.util.List;

/**
 * Global defaults and per-definition thresholds are set through separate calls.
 */
public interface CustomAlarmSettingApi {
	
	/**
	 * add or update global alarm setting
	 *
	 * @param alarmDefaultThresholdList alarmDefaultThresholdList
	 */
	void addOrUpdateGlobalAlarmSetting(List<AlarmDefaultThreshold> alarmDefaultThresholdList);
	
	/**
	 * add or update alarm threshold setting
	 *
	 * @param alarmDefinitionDaoList definitionDaoList
	 */
	void addOrUpdateAlarmThreshold(List<AlarmDefinitionDao> alarmDefinitionDaoList);
	
}
