/*
 * Deletes and updates VM devices: delete removes only the device row by id, and update refuses an
 * area change or any VM whose root device is ESXi-server typed before writing the stored DAO.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.mapper.AssetRemoteDeviceMapper;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class VmCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceMapper assetRemoteDeviceMapper;

    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        this.assetRemoteDeviceMapper.deleteById(assetRemoteDeviceDao.getId());
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // Same area rule as the cluster strategy: a non-blank area id that differs from the stored
        // one is rejected.
        if (StringUtil.isNotBlank(assetRemoteDeviceDto.getAreaId())
                && ObjectUtil.notEqual(assetRemoteDeviceDto.getAreaId(), dbData.getAreaId())) {
            throw new CustomException(ResultCode.AREA_CAN_NOT_MOVE);
        }

        // 如果父类别是 EsxiServer 类型,则无法修改
        AssetRemoteDeviceDao rootDevice = this.assetRemoteDeviceMapper.selectById(dbData.getRootId());
        // A missing root row passes; only a found root whose shutdown type equals EsxiServer
        // blocks the edit.
        if (Objects.nonNull(rootDevice) && Objects.equals(rootDevice.getShutdownType(), ShutdownType.EsxiServer.getValue())) {
            throw new CustomException(ResultCode.ESXI_SERVER_VM_NOT_ALLOW_MODIFY);
        }

        // Only dbData is written; no DTO field is copied onto it in this method.
        this.assetRemoteDeviceMapper.updateById(dbData);
    }
}
