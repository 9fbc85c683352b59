/*
 * Handles batch activation changes by flipping the active flag on each buffered device record and
 * then starting or stopping its polling through PollingClientManager. Device ids not found in
 * DataBuffer are skipped.
 */
package com.elneza.wp.comms.service;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.event.device.DeviceActiveStatusBatchChangedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.PollingClientManager;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 设备激活服务
 *
 */
@Slf4j
@Service
public class DeviceActivateService {

    /**
     * 设备活动状态更改事件
     *
     * @param event    事件
     */
    @Async
    @EventListener
    public void activeStatusChanged(DeviceActiveStatusBatchChangedEvent event) {

        for (String deviceId : event.getDeviceIds()) {
            DeviceData deviceData = DataBuffer.getDeviceDataById(deviceId);
            if (deviceData != null) {
                AssetDeviceDao dao = deviceData.getAssetDeviceDao();
                //如果激活设备
                if (event.getIsActive()) {
                    dao.setIsActive(true);
                    // The credential is looked up per device and passed on as is, so it is null
                    // when the event's map has no entry for that id.
                    DeviceCredentialDao credentialDao = event.getCredentialDaoMap().get(deviceId);

                    PollingClientManager.getInstance().addNewDeviceAsync(dao, credentialDao, event.getMonitoringSetting());
                    // The continue keeps an activated device from falling through into the
                    // deactivation steps below.
                    continue;
                }
                //失活设备
                dao.setIsActive(false);
                PollingClientManager.getInstance().inactiveDevice(dao);
            }
        }
    }

}
