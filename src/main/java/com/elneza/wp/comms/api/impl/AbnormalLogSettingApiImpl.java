/*
 * Spring component that forwards the abnormal-data setting to the AbnormalLogService singleton,
 * reached through getInstance rather than injection, and keeps no state of its own.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.po.sysconfig.AbnormalDataSetting;
import com.elneza.wp.comms.api.AbnormalLogSettingApi;
import com.elneza.wp.comms.service.AbnormalLogService;

import org.springframework.stereotype.Component;

/**
 * Comm Module Implementation Interface
 */
@Component
public class AbnormalLogSettingApiImpl implements AbnormalLogSettingApi {
    
   
    @Override
    public void setAbnormalLogSetting(AbnormalDataSetting abnormalLogSetting) {
        AbnormalLogService.getInstance().setAbnormalLogSetting(abnormalLogSetting);
    }
}
