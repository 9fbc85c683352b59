/*
 * Handles the event raised when a battery discharge record is created. It looks up that device's
 * cached DeviceData, marks its battery discharge info as discharging, and attaches the new record.
 */
package com.elneza.wp.comms.service;

import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.event.device.BatteryDischargeDaoCreatedEvent;
import com.elneza.wp.bean.model.BatteryDischargeInfo;
import com.elneza.wp.comms.cache.DeviceDataCache;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class BatteryDischargeLogService {

    @EventListener
    public void onBatteryDischargeDaoCreatedEvent(BatteryDischargeDaoCreatedEvent event) {
        final BatteryDischargeDao batteryDischargeDao = event.getBatteryDischargeDao();
        BatteryDischargeInfo dischargeInfo = DeviceDataCache.getDeviceData(batteryDischargeDao.getDeviceId()).getBatteryDischargeInfo();
        dischargeInfo.setDischarging(true);
        dischargeInfo.setBatteryDischargeDao(batteryDischargeDao);
    }

}
