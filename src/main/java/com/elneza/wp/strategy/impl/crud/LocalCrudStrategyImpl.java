/*
 * Updates a stored remote device with the area and power source from the request, checks that the
 * two areas match, and writes the entity back, with no connection test and no credential change.
 */
package com.elneza.wp.strategy.impl.crud;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.service.AssetRemoteDeviceService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class LocalCrudStrategyImpl extends AbstractCrudStrategyImpl {
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        // Username and password in the request are never copied onto the entity here.
        iAssetRemoteDeviceService.updateById(dbData);
    }
}
