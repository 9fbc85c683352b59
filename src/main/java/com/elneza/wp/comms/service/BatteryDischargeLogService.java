/*
 * Reacts to a newly created battery discharge record by marking its device's buffered data as
 * discharging and attaching the record to that data.
 */
package com.elneza.wp.comms.service;

import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.bean.event.device.BatteryDischargeDaoCreatedEvent;
import com.elneza.wp.bean.model.BatteryDischargeInfo;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.data.DataBuffer;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Service
public class BatteryDischargeLogService {

    @EventListener
    public void onBatteryDischargeDaoCreatedEvent(BatteryDischargeDaoCreatedEvent batteryDischargeDaoCreatedEvent) {
        BatteryDischargeDao batteryDischargeDao = batteryDischargeDaoCreatedEvent.getBatteryDischargeDao();
        // The device must already have data in DataBuffer, because the result is used without a
        // null check.
        DeviceData deviceData = DataBuffer.getDeviceDataById(batteryDischargeDao.getDeviceId());
        BatteryDischargeInfo batteryDischargeInfo = deviceData.getBatteryDischargeInfo();
        batteryDischargeInfo.setDischarging(true);
        batteryDischargeInfo.setBatteryDischargeDao(batteryDischargeDao);

    }
}
