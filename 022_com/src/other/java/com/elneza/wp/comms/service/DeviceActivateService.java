/*
 * Applies a batch activation change to cached devices. Activating marks each device active and
 * starts polling with its credential and the event's monitoring settings. Deactivating marks it
 * inactive and stops its polling.
 */
package com.elneza.wp.comms.service;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.event.device.DeviceActiveStatusBatchChangedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.cache.DeviceDataCache;
import com.elneza.wp.comms.polling.PollingClientManager;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 设备Active/Inactive服务
 *
 */
@Service
@Slf4j
public class DeviceActivateService {

	/**
	 * 监听设备Active状态改变事件
	 *
	 * @param event 设备Active状态改变事件
	 */
	@Async
	@EventListener
	public void activeStatusChanged(DeviceActiveStatusBatchChangedEvent event) {
		// Ids with no cached device or no asset record are skipped without error.
		for (String deviceId : event.getDeviceIds()) {
			DeviceData deviceData = DeviceDataCache.getDeviceData(deviceId);
			if (Objects.isNull(deviceData)){
				continue;
			}
			AssetDeviceDao assetDeviceDao = deviceData.getAssetDeviceDao();
			if (Objects.isNull(assetDeviceDao)){
				continue;
			}
			if (event.getIsActive()) {
				assetDeviceDao.setIsActive(true);
				// Map.get yields null when the event holds no credential for this id, and that
				// null is passed on to startPolling.
				DeviceCredentialDao deviceCredentialDao=event.getCredentialDaoMap().get(deviceId);
				PollingClientManager.getInstance().startPolling(assetDeviceDao,deviceCredentialDao ,event.getMonitoringSetting());
			} else {
				assetDeviceDao.setIsActive(false);
				PollingClientManager.getInstance().stopPolling(assetDeviceDao);
			}
		}
	}

}
