/*
 * Handles deletion and update for network-app node records, and save does nothing but log. Delete
 * clears the shutdown conditions and shutdown actions whose shutdownId equals the node's id, then
 * removes the node row itself. Update copies the area and power source from the DTO onto the
 * loaded entity, validates them, saves it, and then calls updateNetAppByNode with the saved
 * entity.
 */
package com.elneza.wp.strategy.impl.crud;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class NetAppCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownConditionMapper shutdownConditionMapper;

    private final ShutdownActionMapper shutdownActionMapper;

    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // Conditions and actions go before the node row, so no shutdown rows are left keyed to an
        // id that no longer exists.
        LambdaQueryWrapper<ShutdownConditionDao> conditionLambdaQueryWrapper = new LambdaQueryWrapper<>();
        conditionLambdaQueryWrapper.eq(ShutdownConditionDao::getShutdownId, assetRemoteDeviceDao.getId());
        shutdownConditionMapper.delete(conditionLambdaQueryWrapper);

        LambdaQueryWrapper<ShutdownActionDao> actionLambdaQueryWrapper = new LambdaQueryWrapper<>();
        actionLambdaQueryWrapper.eq(ShutdownActionDao::getShutdownId, assetRemoteDeviceDao.getId());
        shutdownActionMapper.delete(actionLambdaQueryWrapper);

        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // Nothing is persisted here, and the log message asks that nodes be added through their
        // cluster.
        log.info("节点请通过集群添加");
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // Both setters write onto dbData, so the check on the next lines sees the area and power
        // source together before updateById writes them.
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        iAssetRemoteDeviceService.updateById(dbData);
        // This runs only after updateById, so it receives the node entity as it was just stored.
        iAssetRemoteDeviceService.updateNetAppByNode(dbData);
    }
}
