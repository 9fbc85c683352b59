/*
 * Keeps one configuration row per shutdown id and config type, and gives plain update, delete and
 * list access to that table. The save method first looks up the pair. It inserts with a retry
 * count of 5 when the pair is absent; otherwise it copies the existing id onto the incoming entity
 * so that the update replaces that row.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.entity.AssetOriginalConfigDao;
import com.elneza.wp.mapper.AssetOriginalConfigMapper;
import com.elneza.wp.service.AssetOriginalConfigService;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class AssetOriginalConfigServiceImpl implements AssetOriginalConfigService {

    private final AssetOriginalConfigMapper  baseMapper;

    @Override
    public int saveOrUpdateConfig(AssetOriginalConfigDao entity) {
        // 根据shutdownId和configType查询是否存在
        AssetOriginalConfigDao existing = this.findByShutdownIdAndConfigType(entity.getShutdownId(), entity.getConfigType());
        if (Objects.isNull(existing)) {
            // 不存在，新增
            entity.setRetry(5);
            return baseMapper.insert(entity);
        } else {
            // 存在，更新
            entity.setId(existing.getId());
            return baseMapper.updateById(entity);
        }

    }

    @Override
    public AssetOriginalConfigDao findByShutdownIdAndConfigType(String shutdownId, String configType) {
        LambdaQueryWrapper<AssetOriginalConfigDao> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(AssetOriginalConfigDao::getShutdownId, shutdownId);
        queryWrapper.eq(AssetOriginalConfigDao::getConfigType, configType);
        // selectOne expects at most one row for the pair. A null result means no configuration is
        // stored for it.
        return this.baseMapper.selectOne(queryWrapper);
    }

    @Override
    public int updateConfig(AssetOriginalConfigDao assetOriginalConfigDao) {
        return this.baseMapper.updateById(assetOriginalConfigDao);
    }

    @Override
    public int deleteConfig(AssetOriginalConfigDao assetOriginalConfigDao) {
        return this.baseMapper.deleteById(assetOriginalConfigDao);
    }

    @Override
    public List<AssetOriginalConfigDao> getConfigList() {
        // No filter conditions are applied.
        return this.baseMapper.selectList();
    }
}
