/*
 * Applies the current license to the device table by deactivating devices beyond what the license
 * allows. onLicenseChanged runs asynchronously on each LicenseChangeEvent, publishes the ids of
 * the devices it switched off, and then moves event sounds over to alarm sounds.
 * applyCachedLicense reuses the license cached by LicenseInitManager and publishes nothing.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.license.LicenseDao;
import com.elneza.wp.bean.dto.license.LicenseType;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.event.device.DeviceActiveStatusBatchChangedEvent;
import com.elneza.wp.bean.event.license.LicenseChangeEvent;
import com.elneza.wp.bean.po.sysconfig.PreferenceSetting;
import com.elneza.wp.comms.util.DeviceLicenseUtils;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.SysConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LicenseManager {

    private final AssetDeviceService iAssetDeviceService;
    private final LicenseInitManager licenseInitManager;
    private final SysConfigService iSysConfigService;

    /**
     * 授权证书变更后，应用新的设备数量限制并调整声音设置。
     */
    @Async
    @EventListener
    public void onLicenseChanged(LicenseChangeEvent licenseChangeEvent) {
        enforceDeviceLimit(licenseChangeEvent.getLicenseDao(), true);
        switchEventSoundToAlarm();
    }

    /**
     * 使用缓存的授权信息应用设备数量限制，不发布设备状态变更事件。
     */
    public void applyCachedLicense() {
        enforceDeviceLimit(licenseInitManager.getLicenseCache(), false);
    }

    private void enforceDeviceLimit(LicenseDao licenseDao, boolean needUpdateCommDevices) {
        // The new license reaches DeviceLicenseUtils before any device changes. licenseDao and its
        // device limit must be non-null, because both are dereferenced without checks.
        DeviceLicenseUtils.updateLicenseDao(licenseDao);
        List<String> deviceIdList = new ArrayList<>();
        LicenseType licenseType = licenseDao.getLicenseType();
        // Under a FREE license, every active device with protocol id 253 is deactivated first, so
        // those devices no longer count toward the limit applied below.
        if (LicenseType.FREE.equals(licenseType)) {
            // 免费版停用协议253下所有Active状态的设备
            LambdaQueryWrapper<AssetDeviceDao> spsQuery = Wrappers.lambdaQuery();
            spsQuery.eq(AssetDeviceDao::getProtocolId, 253);
            spsQuery.eq(AssetDeviceDao::getIsActive, true);
            List<AssetDeviceDao> deviceList = iAssetDeviceService.list(spsQuery);
            if (ObjectUtil.isNotEmpty(deviceList)) {
                for (AssetDeviceDao assetDeviceDao : deviceList) {
                    assetDeviceDao.setIsActive(false);
                    iAssetDeviceService.updateById(assetDeviceDao);
                    deviceIdList.add(assetDeviceDao.getId());
                }
            }
        }
        // 处理Active状态的设备数量超出限值的情况
        LambdaQueryWrapper<AssetDeviceDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(AssetDeviceDao::getIsActive, true);
        // Oldest devices come first, so the earliest created ones are kept. Example: a limit of 5
        // with 8 active devices deactivates indices 5, 6 and 7, the three newest; a limit of 0
        // deactivates all of them.
        wrapper.orderByAsc(AssetDeviceDao::getCreateTime);
        List<AssetDeviceDao> activeDevices = iAssetDeviceService.list(wrapper);
        int limitDevices = licenseDao.getLimitDevicesNumber().intValue();
        int activeDeviceSize = activeDevices.size();
        if (limitDevices < activeDeviceSize) {
            // 修正为正确的设备数量
            for (int i = limitDevices; i < activeDeviceSize; i++) {
                AssetDeviceDao assetDeviceDao = activeDevices.get(i);
                assetDeviceDao.setIsActive(false);
                iAssetDeviceService.updateById(assetDeviceDao);
                deviceIdList.add(assetDeviceDao.getId());
            }
        }
        if (needUpdateCommDevices) {
            // The event is published even when nothing changed, and then it carries an empty id
            // list.
            SpringUtil.getApplicationContext().publishEvent(new DeviceActiveStatusBatchChangedEvent(deviceIdList, null, null, false));
        }
    }

    /**
     * Acts only when event sound is explicitly enabled: it turns event sound off, turns alarm
     * sound on, and saves the setting under its simple class name. A missing setting or a null or
     * false flag leaves the configuration untouched.
     */
    private void switchEventSoundToAlarm() {
        PreferenceSetting preferenceSetting = iSysConfigService.getConfig(PreferenceSetting.class);
        if (!(Objects.isNull(preferenceSetting)) && !(Objects.isNull(preferenceSetting.getEnableEventSound())) && preferenceSetting.getEnableEventSound()) {
            preferenceSetting.setEnableAlarmSound(true);
            preferenceSetting.setEnableEventSound(false);
            iSysConfigService.saveConfig(PreferenceSetting.class.getSimpleName(), preferenceSetting);
        }
    }
}
