/*
 * Routes create, update, delete and status changes for remote devices to the CrudStrategy bean
 * that matches the device's shutdown type. Each public method maps the type to a strategy name
 * through ShutdownType, looks that name up in the injected map, and delegates the call unchanged.
 */
package com.elneza.wp.strategy.context;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.strategy.CrudStrategy;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class AssetRemoteDeviceCrudStrategyContext {

    /**
     * Spring fills this map with every CrudStrategy bean keyed by bean name, so the names from
     * ShutdownType.getCrudStrategyByValue must equal bean names.
     */
    private final Map<String, CrudStrategy> crudStrategyMap;


    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        crudStrategyMap.get(resolveStrategyKey(assetRemoteDeviceDao.getShutdownType(), assetRemoteDeviceDao.getName())).delete(assetRemoteDeviceDao);
    }

    /**
     * A new device has no stored row yet, so the key comes from the DTO, and the IP is logged in
     * place of a name.
     */
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        crudStrategyMap.get(resolveStrategyKey(assetRemoteDeviceDto.getShutdownType(), assetRemoteDeviceDto.getIp())).save(assetRemoteDeviceDto);
    }

    public void update(AssetRemoteDeviceDao assetRemoteDeviceDao, AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // The type is read from the stored row, not the DTO, and the strategy receives the DTO as
        // its first argument.
        crudStrategyMap.get(resolveStrategyKey(assetRemoteDeviceDao.getShutdownType(), assetRemoteDeviceDao.getName())).update(assetRemoteDeviceDto, assetRemoteDeviceDao);
    }

    public void changeStatus(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        crudStrategyMap.get(resolveStrategyKey(assetRemoteDeviceDao.getShutdownType(), assetRemoteDeviceDao.getName())).changeStatus(assetRemoteDeviceDao);
    }

    /**
     * A type with no strategy name is logged and rejected with REMOTE_TYPE_NOT_SUPPORT before any
     * strategy is called.
     */
    private String resolveStrategyKey(String shutdownType, String shutdownName) {
        String strategy = ShutdownType.getCrudStrategyByValue(shutdownType);
        if (StringUtil.isBlank(strategy)) {
            log.info("shutdownName={},shutdownType={}", shutdownName, shutdownType);
            throw new CustomException(ResultCode.REMOTE_TYPE_NOT_SUPPORT);
        }
        return strategy;
    }

}
