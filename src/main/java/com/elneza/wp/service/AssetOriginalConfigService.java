package com.elneza.wp.service;

import com.elneza.wp.bean.entity.AssetOriginalConfigDao;

import java.util.List;

/**
 * @description esxi机器或者虚拟机原始配置服务
 */
public interface AssetOriginalConfigService {

    /**
     * 保存原始配置信息
     *
     * @param assetOriginalConfig 入参
     */
    int saveOrUpdateConfig(AssetOriginalConfigDao assetOriginalConfig);


    /**
     * 通过remoteId和configKey获取
     *
     * @param remoteId  入参
     * @param configKey key
     * @return assetOriginalConfigDao
     */
    AssetOriginalConfigDao findByShutdownIdAndConfigType(String remoteId, String configKey);

    /**
     * 修改
     *
     * @param assetOriginalConfig 入参
     * @return 影响行数
     */
    int updateConfig(AssetOriginalConfigDao assetOriginalConfig);

    /**
     * Deletes a stored original config and returns the affected row count, like the other write
     * methods.
     */
    int deleteConfig(AssetOriginalConfigDao assetOriginalConfig);

    /**
     * Every stored original config, with no filter.
     */
    List<AssetOriginalConfigDao> getConfigList();
}
