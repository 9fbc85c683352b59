/*
 * Spring component that passes both alarm-setting updates, the global default thresholds and the
 * per-definition thresholds, unchanged to CustomAlarmService, adding no logic of its own.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.po.sysconfig.AlarmDefaultThreshold;
import com.elneza.wp.comms.api.CustomAlarmSettingApi;
import com.elneza.wp.comms.service.CustomAlarmService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CustomAlarmSettingApiImpl implements CustomAlarmSettingApi {
    
    /**
     * Set once through the Lombok-generated constructor, so Spring injects it and it never changes
     * afterwards.
     */
    private final CustomAlarmService customAlarmService;
    
    @Override
    public void addOrUpdateGlobalAlarmSetting(List<AlarmDefaultThreshold> alarmDefaultThresholdList) {
        customAlarmService.addOrUpdateGlobalAlarmSetting(alarmDefaultThresholdList);
    }
    
    @Override
    public void addOrUpdateAlarmThreshold(List<AlarmDefinitionDao> alarmDefinitionDaoList) {
        customAlarmService.addOrUpdateAlarmThreshold(alarmDefinitionDaoList);
    }
}
