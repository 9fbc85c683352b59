/*
 * Forwards an abnormal-data setting to the shared AbnormalLogSettingService instance obtained
 * through getInstance, adding no checks or conversion, so null handling and validation are left to
 * that service.
 */
package com.elneza.wp.comms.api.impl;

import com.elneza.wp.bean.po.sysconfig.AbnormalDataSetting;
import com.elneza.wp.comms.api.AbnormalLogSettingApi;
import com.elneza.wp.comms.service.AbnormalLogSettingService;

import org.springframework.stereotype.Component;

/**
 * AbnormalLogSettingApiImpl.
 */
@Component
public class AbnormalLogSettingApiImpl implements AbnormalLogSettingApi {

  /**
   * setAbnormalLogSetting.
   *
   * @param abnormalLogSetting AbnormalDataSetting
   */
  @Override
  public void setAbnormalLogSetting(AbnormalDataSetting abnormalLogSetting) {
    AbnormalLogSettingService.getInstance().setAbnormalLogSetting(abnormalLogSetting);
  }

}
