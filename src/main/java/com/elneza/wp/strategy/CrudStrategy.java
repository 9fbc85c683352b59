package com.elneza.wp.strategy;

import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;

/**
 * @Description 设备断电配置增删改策略
 */

public interface CrudStrategy {
    /**
     * 执行删除策略
     *
     * @param assetRemoteDeviceDao 执行删除设备信息
     */
    void delete(AssetRemoteDeviceDao assetRemoteDeviceDao);

    /**
     * 执行保存策略
     *
     * @param assetRemoteDeviceDto 待保存设备信息
     */
    void save(AssetRemoteDeviceDto assetRemoteDeviceDto);


    /**
     * 执行修改策略
     *
     * @param assetRemoteDeviceDto 待修改设备信息
     * @param dbData 数据中同id的设备信息
     */
    void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData);

    /**
     * 执行修改设备状态策略
     *
     * @param assetRemoteDeviceDao 数据中同id的设备信息
     */
    void changeStatus(AssetRemoteDeviceDao assetRemoteDeviceDao);
}
