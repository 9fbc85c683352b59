/*
 * Updates vCenter cluster devices, which may not change area: a differing area id is rejected,
 * otherwise the power source is set, checked against the area and the row saved.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.service.AssetRemoteDeviceService;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VcenterClusterCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // A blank area id, or one equal to the stored value, passes; only a non-blank different id
        // is refused.
        if (StringUtil.isNotBlank(assetRemoteDeviceDto.getAreaId())
                && ObjectUtil.notEqual(assetRemoteDeviceDto.getAreaId(), dbData.getAreaId())) {
            throw new CustomException(ResultCode.AREA_CAN_NOT_MOVE);
        }
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);

        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);

        iAssetRemoteDeviceService.updateById(dbData);
    }
}
