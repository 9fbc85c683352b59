/*
 * Contract for passing an abnormal-data setting into the comm module in one call.
 */
package com.elneza.wp.comms.api;

import com.elneza.wp.bean.po.sysconfig.AbnormalDataSetting;

/**
 * Comm Module Implementation Interface
 */
public interface AbnormalLogSettingApi {
    
    void setAbnormalLogSetting (AbnormalDataSetting abnormalLogSetting);
    
    
}
