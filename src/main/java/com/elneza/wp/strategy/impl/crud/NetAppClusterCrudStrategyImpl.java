/*
 * Manages NetApp cluster asset records as one CRUD strategy. Delete runs in one transaction that
 * rolls back on any exception: it removes the job device status row, gathers the cluster and every
 * row whose root id is the cluster's id, clears their shutdown conditions and actions, then
 * removes those rows. Save hands off to the NetApp manager. Update applies area and power source,
 * checks new credentials against the live cluster, writes selected columns, then syncs the nodes.
 * Status change refreshes the cluster, then decides protection from the power source.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.businessService.RemoteNetAppManager;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.rest.api.domain.ApiResult;
import com.elneza.wp.rest.api.netapp.NetAppService;
import com.elneza.wp.rest.model.netapp.Cluster;
import com.elneza.wp.service.AssetRemoteDeviceService;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class NetAppClusterCrudStrategyImpl extends AbstractCrudStrategyImpl {
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownConditionMapper shutdownConditionMapper;
    private final ShutdownActionMapper shutdownActionMapper;
    private final JobDeviceStatusMapper jobDeviceMapper;
    private final RemoteNetAppManager netAppManager;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // 删除netAppCluster的时候，需要把他的node也一起删掉
        jobDeviceMapper.deleteById(assetRemoteDeviceDao.getId());
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<>();
        // Matches the cluster row itself or any row rooted at it, so the id list holds the cluster
        // plus its nodes.
        queryWrapper.eq(AssetRemoteDeviceDao::getRootId,assetRemoteDeviceDao.getId())
                .or()
                .eq(AssetRemoteDeviceDao::getId,assetRemoteDeviceDao.getId());
        List<AssetRemoteDeviceDao> assetRemoteDeviceDaoList = iAssetRemoteDeviceService.list(queryWrapper);
        List<String> ids = assetRemoteDeviceDaoList.stream().map(AssetRemoteDeviceDao::getId).collect(Collectors.toList());
        LambdaQueryWrapper<ShutdownConditionDao> conditionWrapper = new LambdaQueryWrapper<>();
        conditionWrapper.in(ShutdownConditionDao::getShutdownId,ids);
        // Conditions and actions are keyed by device id through their shutdown id, so both are
        // cleared before the device rows go.
        shutdownConditionMapper.delete(conditionWrapper);
        LambdaQueryWrapper<ShutdownActionDao> actionWrapper = new LambdaQueryWrapper<>();
        actionWrapper.in(ShutdownActionDao::getShutdownId,ids);
        shutdownActionMapper.delete(actionWrapper);
        // Device rows are removed last, after everything that refers to them.
        iAssetRemoteDeviceService.removeBatchByIds(assetRemoteDeviceDaoList);

    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        netAppManager.addNetAppCluster(assetRemoteDeviceDto);
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        // Validation runs after area and power source are set on dbData, so it checks the values
        // about to be saved.
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        // 更新cluster的设备
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getUsername())
                && StrUtils.isNotBlank(assetRemoteDeviceDto.getPassword())) {
            // The new credentials are tried against the cluster at its stored IP before anything
            // is saved.
            ApiResult<Cluster> clusterResult = SpringUtil.getApplicationContext().getBean(NetAppService.class).getSystemInfo(dbData.getIp(),
                    assetRemoteDeviceDto.getUsername(), assetRemoteDeviceDto.getPassword());

            if (!clusterResult.isSuccess()) {
                // The remote error code is mapped to a ResultCode; with no mapping, requireNonNull
                // throws a NullPointerException instead.
                throw new CustomException(Objects.requireNonNull(ResultCode.getOne(clusterResult.getCode())), clusterResult.getError());
            }

            //auth success
            dbData.setUsername(assetRemoteDeviceDto.getUsername());
            // The password is stored AES-encrypted, while the username is kept as given.
            dbData.setPassword(AesUtils.encrypt(assetRemoteDeviceDto.getPassword()));

        }
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        // Only these five columns are written, by id, using whatever dbData now holds, nulls
        // included.
        wrapper.lambda().set(AssetRemoteDeviceDao::getUsername, dbData.getUsername())
                .set(AssetRemoteDeviceDao::getPassword, dbData.getPassword())
                .set(AssetRemoteDeviceDao::getPowerSourceId,dbData.getPowerSourceId())
                .set(AssetRemoteDeviceDao::getPowerSourceOutlet,dbData.getPowerSourceOutlet())
                .set(AssetRemoteDeviceDao::getAreaId,dbData.getAreaId())
                .eq(AssetRemoteDeviceDao::getId, dbData.getId());
        iAssetRemoteDeviceService.update(wrapper);
        // Nodes are synced from the cluster after its own row is updated.
        iAssetRemoteDeviceService.updateNetAppNodeByCluster(dbData);
    }

    @Override
    public void changeStatus(AssetRemoteDeviceDao dbData) {
        // Status is refreshed first, so the protection check that follows sees the current cluster
        // data.
        netAppManager.refreshClusterStatus(dbData);
        if (StrUtils.isBlank(dbData.getPowerSourceId())) {
            // Without a power source the cluster counts as unprotected; this sets only the
            // object's field, and nothing here writes it to the database.
            dbData.setIsProtected(false);
        } else {
            // With a power source, protection is left to whatever handles the event, which gets
            // the cluster id and shutdown type.
            IsProtectedEvent event = IsProtectedEvent.builder()
                    .shutdownId(dbData.getId())
                    .shutdownType(dbData.getShutdownType())
                    .build();
            SpringUtil.getApplicationContext().publishEvent(event);
        }
    }
}
