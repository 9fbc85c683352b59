/*
 * Handles deleting, adding, editing and status refresh for ESXi host records and for the virtual
 * machine rows tied to them by root id. Delete removes the host's VMs, the host, its cached
 * service instance, and its shutdown conditions, job row and actions; save hands off to the ESXi
 * manager. Update applies the area and power source, validates them, and swaps in new credentials
 * only after a connection check returns an instance. changeStatus probes the host with its stored
 * credentials and writes the host's states and protection flag. When the host is unreachable, its
 * VMs are marked disconnected too; when it is connected, they are synced through the live
 * instance.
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
import com.elneza.wp.businessService.RemoteEsxiManager;
import com.elneza.wp.businessService.RemoteVcenterManager;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * EsxiHostCrudStrategyImpl 类是 AbstractCrudStrategyImpl 的一个具体实现，用于处理 ESXi 主机的增删改查（CRUD）操作。
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class EsxiHostCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final RemoteEsxiManager remoteEsxiManager;
    private final RemoteVcenterManager remoteVcenterManager;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownConditionMapper shutdownConditionMapper;
    private final ShutdownActionMapper shutdownActionMapper;
    /**
     * Job status rows are keyed by the device id itself, so delete removes the host's row with
     * deleteById.
     */
    private final JobDeviceStatusMapper jobDeviceMapper;

    /**
     * 删除 ESX 主机
     *
     * @param assetRemoteDeviceDao 要删除的资产远程设备
     */
    @Override
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao){
        // A non-blank root id means the host belongs to a vCenter, so it is rejected before
        // anything is removed.
        if (StrUtils.isNotBlank(assetRemoteDeviceDao.getRootId())) {
            throw new CustomException(ResultCode.ESXI_HOST_IN_VCENTER_CAN_NOT_DELETE);
        }
        // 删除 esxi 主机下的虚拟机
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>()
                .eq(AssetRemoteDeviceDao::getRootId, assetRemoteDeviceDao.getId());
        // Child rows point to the host through rootId; they are removed first, then the host row
        // itself.
        iAssetRemoteDeviceService.remove(queryWrapper);
        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);
        // 清除remote service instance
        ServiceInstanceHelper.clearServiceInstance(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername());
        // 删除条件表的数据
        LambdaQueryWrapper<ShutdownConditionDao> shutdownConditionWrapper = new LambdaQueryWrapper<ShutdownConditionDao>()
                .eq(ShutdownConditionDao::getShutdownId, assetRemoteDeviceDao.getId());
        // Conditions, the job row and actions all use the host id as their key, either in
        // shutdownId or as the row id.
        shutdownConditionMapper.delete(shutdownConditionWrapper);
        // 删除job表的数据
        jobDeviceMapper.deleteById(assetRemoteDeviceDao.getId());
        // 删除动作表的数据
        LambdaQueryWrapper<ShutdownActionDao> shutdownActionWrapper = new LambdaQueryWrapper<ShutdownActionDao>()
                .eq(ShutdownActionDao::getShutdownId, assetRemoteDeviceDao.getId());
        shutdownActionMapper.delete(shutdownActionWrapper);
    }

    /**
     * 保存新的 ESX 主机
     *
     * @param assetRemoteDeviceDto 要保存的新的 ESX 主机 DTO
     */
    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // Registration is delegated entirely to the ESXi manager; nothing is written in this
        // method.
        remoteEsxiManager.registerEsxiHost(assetRemoteDeviceDto);
    }


    /**
     * 编辑更新 ESX 主机
     *
     * @param assetRemoteDeviceDto 要编辑更新的 ESX 主机 DTO
     * @param dbData               数据库中的 ESX 主机记录
     */
    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData){
        // 1.区域
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        // 2.电源
        iAssetRemoteDeviceService.setPowerSource(assetRemoteDeviceDto, dbData);
        // 3.验证区域和电源下的区域是否一致
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        // 4.处理用户名和密码
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getUsername()) && StrUtils.isNotBlank(assetRemoteDeviceDto.getPassword())) {
            // The new credentials are tried against the stored IP. Only a non-null instance lets
            // them replace the stored ones, and without it the area and power source changes are
            // still saved by updateById below.
            ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(dbData.getIp(), assetRemoteDeviceDto.getUsername(), assetRemoteDeviceDto.getPassword(), false);
            if(Objects.nonNull(si)) {
                dbData.setUsername(assetRemoteDeviceDto.getUsername());
                // The username and the encrypted password are set in the same branch, so they
                // change together or not at all.
                dbData.setPassword(AesUtils.encrypt(assetRemoteDeviceDto.getPassword()));
            }
        }
        // 5.更新数据库
        iAssetRemoteDeviceService.updateById(dbData);
    }


    /**
     * 修改 ESX 主机的状态信息
     *
     * @param rootInfo 要修改状态信息的父节点信息
     */
    @Override
    public void changeStatus(AssetRemoteDeviceDao rootInfo){
        // 1.检查主机连接
        String connectionState = HostSystemConnectionState.connected.name();
        // Both states start as connected and poweredOn and stay that way only if the check below
        // yields an instance.
        String powerState = HostSystemPowerState.poweredOn.name();
        ServiceInstance si = null;
        try {
            si = ServiceInstanceHelper.checkServiceInstance(rootInfo.getIp(), rootInfo.getUsername(), rootInfo.getPassword(), true);
        } catch (Exception e) {
            // A failed connection only logs the message at debug level; si stays null, which the
            // next block treats as disconnected.
            log.debug("esxi connected failed:{}", e.getMessage());
        }
        if(Objects.isNull(si)) {
            connectionState = HostSystemConnectionState.disconnected.name();
            powerState = HostSystemPowerState.unknown.name();
            // 2.批量修改 esxi 主机下虚拟机的状态、管理方和父节点
            UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
            // When the host is unreachable, every VM row with this root id and the VM shutdown
            // type gets the same disconnected and unknown states, with managedBy set to the host
            // name and parentId to the host id.
            wrapper.lambda().set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                    .set(AssetRemoteDeviceDao::getRunState, powerState)
                    .set(AssetRemoteDeviceDao::getManagedBy, rootInfo.getName())
                    .set(AssetRemoteDeviceDao::getParentId, rootInfo.getId())
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.VM.getValue())
                    .eq(AssetRemoteDeviceDao::getRootId, rootInfo.getId());
            iAssetRemoteDeviceService.update(wrapper);
        }

        boolean isProtected = true;
        // A host with no power source is written as unprotected. Otherwise true is written, and an
        // IsProtectedEvent with the host id and shutdown type is published for listeners.
        if (StrUtils.isBlank(rootInfo.getPowerSourceId())) isProtected = false;
        else {
            IsProtectedEvent event = new IsProtectedEvent();
            event.setShutdownId(rootInfo.getId());
            event.setShutdownType(rootInfo.getShutdownType());
            // 触发 IsProtectedEvent 事件
            SpringUtil.getApplicationContext().publishEvent(event);
        }

        // 3.更新esxi主机信息
        UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
        // The host row is updated whether or not the connection succeeded, using the states chosen
        // above.
        wrapper.lambda().set(AssetRemoteDeviceDao::getConnectionState, connectionState)
                .set(AssetRemoteDeviceDao::getRunState, powerState)
                .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, rootInfo.getId());
        iAssetRemoteDeviceService.update(wrapper);

        // 4.更新虚拟机信息和状态
        if(HostSystemConnectionState.connected.name().equals(connectionState)) {
            // connectionState changes only in the null branch, so this runs only with a live,
            // non-null instance.
            remoteVcenterManager.syncVirtualMachines(si, rootInfo);
        }
    }

}
