/*
 * Passes default alarm thresholds and custom alarm definitions to the injected CustomAlarmService,
 * which loads them.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.comms.api.CustomAlarmSettingApi;
import com.elneza.wp.comms.service.CustomAlarmService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * CustomAlarmSettingApiImpl.
 */
@Component
@AllArgsConstructor
public class CustomAlarmSettingApiImpl implements CustomAlarmSettingApi {

  /**
   * Supplied through the Lombok-generated constructor, so Spring injects it by constructor.
   */
  private final CustomAlarmService customAlarmService;

  /**
   * setDefaultThresholds.
   *
   * @param alarmDefaultThresholdList alarmDefaultThresholdList
   */
  @Override
  public void setDefaultThresholds(List<AlarmDefaultThreshold> alarmDefaultThresholdList) {
    customAlarmService.loadDefaultThresholds(alarmDefaultThresholdList);
  }

  /**
   * updateAlarmDefinitions.
   *
   * @param alarmDefinitionDaoList alarmDefinitionDaoList
   */
  @Override
  public void updateAlarmDefinitions(List<AlarmDefinitionDao> alarmDefinitionDaoList) {
    customAlarmService.loadCustomAlarmDefinitions(alarmDefinitionDaoList);
  }

}
