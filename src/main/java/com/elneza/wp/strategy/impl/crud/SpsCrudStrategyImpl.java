/*
 * Handles create, update and delete for SPS device records, mostly by handing work to other
 * components. Delete publishes an SpsRemoveEvent and leaves the actual removal to its listeners.
 * Update saves area and power source changes, then publishes an SpsSettingChangeEvent carrying the
 * saved entity, the power-source lookups and the matching shutdown action. Save passes the DTO to
 * RemoteSpsManager.searchSps.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.event.device.SpsRemoveEvent;
import com.elneza.wp.bean.event.shutdown.SpsSettingChangeEvent;
import com.elneza.wp.businessService.RemoteSpsManager;
import com.elneza.wp.mapper.AssetCompositeDeviceMapper;
import com.elneza.wp.mapper.AssetDeviceMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class SpsCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownActionMapper shutdownActionMapper;

    private final AssetDeviceMapper assetDeviceMapper;

    private final AssetCompositeDeviceMapper assetCompositeDeviceMapper;

    private final RemoteSpsManager spsManager;


    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        SpsRemoveEvent spsRemoveEvent = new SpsRemoveEvent();
        spsRemoveEvent.setSps(assetRemoteDeviceDao);
        // The flags ask listeners to delete the SPS itself but not to run the power-source
        // disassignment path. No database change happens in this method.
        spsRemoveEvent.setDeleteSps(true);
        spsRemoveEvent.setSpsDisAssignPowerSource(false);
        SpringUtil.publishEvent(spsRemoveEvent);
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        iAssetRemoteDeviceService.updateById(dbData);

        // The action must match both the device id and its current shutdownType. With MyBatis-Plus
        // selectOne, no match yields null and more than one match throws, so the event may carry a
        // null action.
        LambdaQueryWrapper<ShutdownActionDao> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(ShutdownActionDao::getShutdownId, dbData.getId());
        lambdaQueryWrapper.eq(ShutdownActionDao::getShutdownType, dbData.getShutdownType());
        ShutdownActionDao shutdownActionDao = shutdownActionMapper.selectOne(lambdaQueryWrapper);

        SpsSettingChangeEvent spsSettingChangeEvent = new SpsSettingChangeEvent();
        spsSettingChangeEvent.setAssetRemoteDeviceDao(dbData);
        // The same powerSourceId is looked up in both the plain and the composite device tables. A
        // table without that id yields null, so listeners get whichever record exists.
        spsSettingChangeEvent.setAssetDeviceDao(assetDeviceMapper.selectById(dbData.getPowerSourceId()));
        spsSettingChangeEvent.setAssetCompositeDeviceDao(assetCompositeDeviceMapper.selectById(dbData.getPowerSourceId()));
        spsSettingChangeEvent.setShutdownActionDao(shutdownActionDao);
        // The event is published after updateById, so it carries the entity as it was saved,
        // including the new area and power source.
        SpringUtil.getApplicationContext().publishEvent(spsSettingChangeEvent);
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // Nothing is written here, and creating the record is left to searchSps.
        spsManager.searchSps(assetRemoteDeviceDto);
    }
}
