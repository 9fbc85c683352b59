/*
 * Serves as the default CrudStrategy: each operation only writes a debug log and changes nothing.
 * Subclasses such as the hypervisor strategy override the operations they need.
 */
package com.elneza.wp.strategy.impl.crud;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.strategy.CrudStrategy;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * As a Spring service it is itself registered as a CrudStrategy bean, so it also appears in the
 * context's strategy map under its own bean name.
 */
@Slf4j
@Service
public class AbstractCrudStrategyImpl implements CrudStrategy {

    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        log.debug("执行删除逻辑");
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        log.debug("执行保存逻辑");
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        log.debug("执行修改逻辑");
    }

    @Override
    public void changeStatus(AssetRemoteDeviceDao dbData) {
        log.debug("执行状态修改逻辑");
    }
}
