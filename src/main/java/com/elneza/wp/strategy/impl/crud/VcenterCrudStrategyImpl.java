/*
 * Keeps each stored vCenter row and the cluster and hypervisor rows linked to it by rootId in step
 * with the live vCenter. delete removes that tree along with the children's shutdown conditions
 * and actions, save registers a vCenter, and update applies area and credential changes.
 * changeStatus probes the vCenter and writes its row; when connected, it refreshes clusters, then
 * hypervisors, then virtual machines, and queues RecoverConfig messages when recovery is needed. A
 * hypervisor that comes back connected while in maintenance mode leaves it only if its power
 * source has no OnBattery or ACFail alarm and a cache flag is set; each attempt is logged.
 */
package com.elneza.wp.strategy.impl.crud;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetOriginalConfigDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.bean.event.device.IsProtectedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.businessService.RemoteVcenterManager;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.disruptor.enums.MessageType;
import com.elneza.wp.disruptor.producer.MsgProducer;
import com.elneza.wp.event.OriginalConfigRecoverEvent;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.mapper.ShutdownActionMapper;
import com.elneza.wp.mapper.ShutdownConditionMapper;
import com.elneza.wp.service.AssetOriginalConfigService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose final fields are injected through the Lombok-generated constructor; delete,
 * save, update and changeStatus override AbstractCrudStrategyImpl.
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class VcenterCrudStrategyImpl extends AbstractCrudStrategyImpl {

    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    private final ShutdownConditionMapper shutdownConditionMapper;

    private final ShutdownActionMapper shutdownActionMapper;

    private final RemoteVcenterManager remoteVcenterManager;

    /**
     * Used only by delete, to drop the job device status row keyed by the vCenter's id.
     */
    private final JobDeviceStatusMapper jobDeviceMapper;

    private final AssetOriginalConfigService iAssetOriginalConfigService;

    /**
     * Receives the RecoverConfig messages, each a JSON-serialized OriginalConfigRecoverEvent,
     * built during the cluster and hypervisor refresh.
     */
    private final MsgProducer producer;

    /**
     * Used only through saveLog, to record maintenance-mode exit attempts.
     */
    private final ShutdownLogManager shutdownLogManager;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(AssetRemoteDeviceDao assetRemoteDeviceDao) {
        // Every database step here runs in one transaction that rolls back on any exception, so a
        // failure at a later step also undoes this delete.
        jobDeviceMapper.deleteById(assetRemoteDeviceDao.getId());
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>().eq(
                AssetRemoteDeviceDao::getRootId,
                assetRemoteDeviceDao.getId());
        // The child rows are listed before they are removed, because their ids are needed
        // afterwards to delete the shutdown conditions and actions matched by shutdownId.
        List<AssetRemoteDeviceDao> nodeList = iAssetRemoteDeviceService.list(queryWrapper);
        iAssetRemoteDeviceService.remove(queryWrapper);
        List<String> ids = nodeList.stream().map(AssetRemoteDeviceDao::getId).collect(Collectors.toList());
        // With no child rows, the condition and action deletes are skipped, so no IN clause is
        // built from an empty list; only the children's ids are matched here.
        if (CollectionUtils.isNotEmpty(ids)) {
            LambdaQueryWrapper<ShutdownConditionDao> conditionWrapper = new LambdaQueryWrapper<ShutdownConditionDao>().in(
                    ShutdownConditionDao::getShutdownId,
                    ids);
            shutdownConditionMapper.delete(conditionWrapper);
            LambdaQueryWrapper<ShutdownActionDao> actionWrapper = new LambdaQueryWrapper<ShutdownActionDao>().in(
                    ShutdownActionDao::getShutdownId,
                    ids);
            shutdownActionMapper.delete(actionWrapper);
        }
        // The vCenter row itself goes last, after its children and their shutdown records.
        iAssetRemoteDeviceService.removeById(assetRemoteDeviceDao);
        // Clears the helper's ServiceInstance for this IP and username pair, once the row that
        // used them is gone.
        ServiceInstanceHelper.clearServiceInstance(assetRemoteDeviceDao.getIp(), assetRemoteDeviceDao.getUsername());
    }

    @Override
    public void save(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // A non-empty rootId from registerVCenter is passed on to initVcenterCriticality; a null
        // or empty one skips that step.
        String rootId = remoteVcenterManager.registerVCenter(assetRemoteDeviceDto);
        if (StrUtils.isNotEmpty(rootId)) {
            iAssetRemoteDeviceService.initVcenterCriticality(rootId);
        }
    }

    @Override
    public void update(AssetRemoteDeviceDto assetRemoteDeviceDto, AssetRemoteDeviceDao dbData) {
        // Area is set on dbData and validated against its power source area before anything is
        // written; the credential check that follows can throw, which leaves the row unwritten.
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, dbData);
        iAssetRemoteDeviceService.validateAreaMatchPowerSourceAreaId(dbData);
        if (StrUtils.isNotBlank(assetRemoteDeviceDto.getUsername()) && StrUtils.isNotBlank(assetRemoteDeviceDto.getPassword())) {
            String ip = StrUtils.isNotBlank(assetRemoteDeviceDto.getIp()) ? assetRemoteDeviceDto.getIp() : dbData.getIp();
            ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(ip,
                    assetRemoteDeviceDto.getUsername(),
                    assetRemoteDeviceDto.getPassword(),
                    false);
            // The new IP and credentials are copied onto dbData only when they connect (a failed
            // check throws); the password is stored encrypted, as status polling decrypts it. They
            // are considered only when both username and password are given, and a blank IP falls
            // back to the stored one.
            if (Objects.nonNull(si)) {
                dbData.setIp(ip);
                dbData.setUsername(assetRemoteDeviceDto.getUsername());
                dbData.setPassword(AesUtils.encrypt(assetRemoteDeviceDto.getPassword()));
            }
        }
        // dbData is saved with any new area, IP and credentials, and the same updated object is
        // then handed to updateAreaByVcenter.
        iAssetRemoteDeviceService.updateById(dbData);
        iAssetRemoteDeviceService.updateAreaByVcenter(dbData);
    }

    @Override
    public void changeStatus(AssetRemoteDeviceDao dbData) {
        // The state read before the probe is kept so a change to connected can be detected below.
        String dbVcenterStatus = dbData.getConnectionState();
        //获取vcenter状态
        ServiceInstance si = null;
        // Unlike update, which checks the submitted password with false, this passes the stored
        // password with true. Any exception is logged at debug and leaves si null, so an
        // unreachable vCenter is recorded as disconnected rather than failing the poll.
        try {
            si = ServiceInstanceHelper.checkServiceInstance(dbData.getIp(),
                    dbData.getUsername(),
                    dbData.getPassword(),
                    true);
        } catch (Exception e) {
            log.debug("vcenter connected failed:" + e.getMessage());
        }
        if (Objects.isNull(si)) {
            dbData.setConnectionState(HostSystemConnectionState.disconnected.name());
        } else {
            dbData.setConnectionState(HostSystemConnectionState.connected.name());
        }
        String newVcenterStatus = dbData.getConnectionState();
        //db状态变为connected需要恢复原始配置
        boolean needRecover = ObjectUtil.notEqual(dbVcenterStatus, newVcenterStatus) && HostSystemConnectionState.connected.name()
                .equals(newVcenterStatus);
        //缓存中的标识也可要求恢复原配置
        boolean needRecoverConfig = Boolean.TRUE.equals(CacheUtils.getCacheObject("needRecoverConfig"));
        // Recovery is needed when the state changes to connected or the cache entry
        // needRecoverConfig holds TRUE. For example, stored disconnected and probed connected
        // gives true; connected both times gives false unless the flag is set. A stored null also
        // counts as a change. The flag is read but not cleared here.
        needRecover = needRecover || needRecoverConfig;
        if (needRecover) {
            log.debug("dbVcenterStatus:{},newVcenterStatus:{},needRecover:{}", dbVcenterStatus, newVcenterStatus, needRecover);
        }
        // The vCenter row is written for both outcomes; a disconnect is pushed to the children
        // inside updateVcenterStatus, while a connect refreshes them in the branch below.
        updateVcenterStatus(dbData);
        // On this branch si is non-null, and clusters, hypervisors and virtual machines are
        // refreshed in that order with it.
        if (HostSystemConnectionState.connected.name().equals(dbData.getConnectionState())) {
            //查看是否有原始配置
            List<AssetOriginalConfigDao> originalConfigDaos = iAssetOriginalConfigService.getConfigList();
            if (CollectionUtils.isNotEmpty(originalConfigDaos)) {
                log.debug("有原始配置需要恢复");
            }
            // 更新集群状态
            updateClusterStatus(dbData, si, originalConfigDaos, needRecover);
            // 更新宿主机状态
            updateHypervisorStatus(si, dbData, originalConfigDaos, needRecover);
            // 同步虚拟机
            updateVirtualMachineStatus(si, dbData);
        }
    }

    /**
     * 更新vcenter状态
     *
     * @param rootInfo vcenter
     */
    private void updateVcenterStatus(AssetRemoteDeviceDao rootInfo) {
        // On disconnect, every row with this vCenter as rootId gets the disconnected state, run
        // state unknown and a fresh timekey; on connect, the children are left to the cluster and
        // hypervisor refresh.
        if (HostSystemConnectionState.disconnected.name().equals(rootInfo.getConnectionState())) {

            UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
            wrapper.lambda()
                    .set(AssetRemoteDeviceDao::getConnectionState, rootInfo.getConnectionState())
                    .set(AssetRemoteDeviceDao::getRunState, HostSystemPowerState.unknown.name())
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getRootId, rootInfo.getId());
            iAssetRemoteDeviceService.update(wrapper);
        }
        // The vCenter row is always rewritten from rootInfo; changeStatus alters only its
        // connection state, so the other columns keep the values already loaded into rootInfo.
        UpdateWrapper<AssetRemoteDeviceDao> rootWrapper = Wrappers.update();
        rootWrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, rootInfo.getConnectionState())
                .set(AssetRemoteDeviceDao::getRunState, rootInfo.getRunState())
                .set(AssetRemoteDeviceDao::getIsProtected, rootInfo.getIsProtected())
                .set(AssetRemoteDeviceDao::getOs, rootInfo.getOs())
                .set(AssetRemoteDeviceDao::getMorId, rootInfo.getMorId())
                .set(AssetRemoteDeviceDao::getVendor, rootInfo.getVendor())
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .eq(AssetRemoteDeviceDao::getId, rootInfo.getId());
        iAssetRemoteDeviceService.update(rootWrapper);
    }

    /**
     * 更新集群状态
     *
     * @param vCenterInfo         vcenter
     * @param si                  vCenter连接信息
     * @param originalConfigDaos  原始配置
     * @param needRecover         是否需要恢复配置
     */
    private void updateClusterStatus(AssetRemoteDeviceDao vCenterInfo,
            ServiceInstance si,
            List<AssetOriginalConfigDao> originalConfigDaos,
            boolean needRecover) {
        // Clusters are the rows with this vCenter as rootId and the Cluster shutdown type; if
        // there are none, nothing is done.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>().eq(
                        AssetRemoteDeviceDao::getRootId,
                        vCenterInfo.getId())
                .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Cluster.getValue());
        List<AssetRemoteDeviceDao> clusterList = iAssetRemoteDeviceService.list(queryWrapper);
        if (CollectionUtils.isEmpty(clusterList)) {
            return;
        }
        clusterList.forEach(cluster -> {
            // A cluster with no power source id is stored as unprotected. With one, an
            // IsProtectedEvent is published to the Spring context before the row update, and the
            // update still writes true.
            boolean isProtected = true;
            if (StrUtils.isBlank(cluster.getPowerSourceId())) {
                isProtected = false;
            } else {
                IsProtectedEvent event = IsProtectedEvent.builder()
                        .shutdownId(cluster.getId())
                        .shutdownType(cluster.getShutdownType())
                        .build();
                SpringUtil.getApplicationContext().publishEvent(event);
            }
            // Clusters take the vCenter's connection and run state rather than a state read from
            // the cluster itself.
            UpdateWrapper<AssetRemoteDeviceDao> wrapper = Wrappers.update();
            wrapper.lambda()
                    .set(AssetRemoteDeviceDao::getConnectionState, vCenterInfo.getConnectionState())
                    .set(AssetRemoteDeviceDao::getRunState, vCenterInfo.getRunState())
                    .set(AssetRemoteDeviceDao::getIsProtected, isProtected)
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getId, cluster.getId());
            iAssetRemoteDeviceService.update(wrapper);
            // A recovery message is queued only when the cluster is found in vCenter by its stored
            // name, the vCenter is connected and needRecover holds; it carries the cluster, the
            // vCenter row and the full config list.
            ClusterComputeResource clusterComputeResource = ClusterHelper.getCluster(si, cluster.getName());
            if (Objects.nonNull(clusterComputeResource) && HostSystemConnectionState.connected.name().equals(vCenterInfo.getConnectionState()) && needRecover) {
                OriginalConfigRecoverEvent event = new OriginalConfigRecoverEvent();
                event.setAssetRemoteDeviceDao(cluster);
                event.setRootInfo(vCenterInfo);
                event.setOriginalConfigDaos(originalConfigDaos);
                producer.enqueueMessage(JSONUtil.toJsonStr(event), MessageType.RecoverConfig.name());
            }
        });
    }


    /**
     * 更新宿主机状态
     *
     * @param si                  vCenter连接信息
     * @param vCenterInfo         vcenter
     * @param originalConfigDaos  原始配置
     * @param needRecover         是否需要恢复配置
     */
    private void updateHypervisorStatus(ServiceInstance si,
            AssetRemoteDeviceDao vCenterInfo,
            List<AssetOriginalConfigDao> originalConfigDaos,
            boolean needRecover) {
        // Hypervisors are the rows with this vCenter as rootId and the Hypervisor shutdown type;
        // if there are none, nothing is done.
        LambdaQueryWrapper<AssetRemoteDeviceDao> queryWrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>().eq(
                        AssetRemoteDeviceDao::getRootId,
                        vCenterInfo.getId())
                .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Hypervisor.getValue());
        List<AssetRemoteDeviceDao> list = iAssetRemoteDeviceService.list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (AssetRemoteDeviceDao assetRemoteDeviceDao : list) {
            String newConnectionState;
            String powerState;
            // hostSystem stays null unless the host is found, and the later name, hostname and
            // maintenance steps use it.
            HostSystem hostSystem = null;
            if (Objects.isNull(si)) {
                newConnectionState = HostSystemConnectionState.disconnected.name();
                powerState = HostSystemPowerState.unknown.name();
            } else {
                // Hosts are looked up by the stored IP; a missing host or missing runtime info
                // both give disconnected with run state unknown.
                hostSystem = HostSystemHelper.getHost(si, assetRemoteDeviceDao.getIp());
                if (Objects.isNull(hostSystem)) {
                    newConnectionState = HostSystemConnectionState.disconnected.name();
                    powerState = HostSystemPowerState.unknown.name();
                } else {
                    HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
                    if (Objects.nonNull(hostRuntimeInfo)) {
                        newConnectionState = hostRuntimeInfo.getConnectionState().name();
                        powerState = hostRuntimeInfo.getPowerState().name();
                    } else {
                        newConnectionState = HostSystemConnectionState.disconnected.name();
                        powerState = HostSystemPowerState.unknown.name();
                    }
                    // The host's name in vCenter replaces the stored IP and is written below, so
                    // the next poll looks the host up by that value.
                    String ip = hostSystem.getName();
                    assetRemoteDeviceDao.setIp(ip);
                }
            // This block runs whenever si is non-null, including when no host was found and
            // hostSystem is null. A name still equal to the IP is replaced by the host name from
            // vCenter, and a blank hostname is filled in from the host.
            if (assetRemoteDeviceDao.getIp().equals(assetRemoteDeviceDao.getName())) {
                String name = HostSystemHelper.getHostNameByVirtualCenter(hostSystem);
                if (StrUtils.isNotBlank(name)) {
                    assetRemoteDeviceDao.setName(name);
                }
            }
            if (StrUtils.isBlank(assetRemoteDeviceDao.getHostname())) {
                String hostname = HostSystemHelper.getHostName(hostSystem);
                if (StrUtils.isNotBlank(hostname)) {
                    assetRemoteDeviceDao.setHostname(hostname);
                }
            }

            }
            // The previous state is captured before it is overwritten, for the maintenance check
            // below.
            String oldConnectionState = assetRemoteDeviceDao.getConnectionState();
            assetRemoteDeviceDao.setConnectionState(newConnectionState);
            assetRemoteDeviceDao.setRunState(powerState);
            // Every state other than connected is stored as disconnected, while the run state
            // keeps the host's value; for example, notResponding with poweredOn is stored as
            // disconnected and poweredOn.
            if (!RemoteConnectionState.connected.name().equals(newConnectionState)) {
                assetRemoteDeviceDao.setConnectionState(RemoteConnectionState.disconnected.name());
            }
            assetRemoteDeviceDao.setTimekey(System.currentTimeMillis());
            //退出维护模式
            if (Objects.nonNull(hostSystem) && Objects.equals(RemoteConnectionState.connected.name(), newConnectionState) && !Objects.equals(
                    RemoteConnectionState.connected.name(),
                    oldConnectionState)) {
                // An exit is tried only for a found host whose state moves to connected from
                // anything else, null included, so a host that stays connected is not retried on
                // each poll.
                doExitMaintenanceMode(hostSystem, assetRemoteDeviceDao);
            }
            // Protection follows the same rule as for clusters: false without a power source id,
            // otherwise an event is published and true is written.
            boolean isProtected = true;
            if (StrUtils.isBlank(assetRemoteDeviceDao.getPowerSourceId())) {
                isProtected = false;
            } else {
                IsProtectedEvent event = IsProtectedEvent.builder()
                        .shutdownId(assetRemoteDeviceDao.getId())
                        .shutdownType(assetRemoteDeviceDao.getShutdownType())
                        .build();
                SpringUtil.getApplicationContext().publishEvent(event);
            }
            // setRootId changes only the in-memory row, which is serialized into the recovery
            // message; the update below does not write rootId.
            assetRemoteDeviceDao.setRootId(vCenterInfo.getId());
            LambdaUpdateWrapper<AssetRemoteDeviceDao> wrapper = new LambdaUpdateWrapper<>();
            wrapper.set(AssetRemoteDeviceDao::getConnectionState, assetRemoteDeviceDao.getConnectionState());
            wrapper.set(AssetRemoteDeviceDao::getRunState, assetRemoteDeviceDao.getRunState());
            wrapper.set(AssetRemoteDeviceDao::getIsProtected, isProtected);
            wrapper.set(AssetRemoteDeviceDao::getIp, assetRemoteDeviceDao.getIp());
            wrapper.set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis());
            wrapper.eq(AssetRemoteDeviceDao::getId, assetRemoteDeviceDao.getId());
            // A name equal to the IP is never written, so the stored name stays as it was; a blank
            // hostname is not written either.
            if (StrUtils.isNotBlank(assetRemoteDeviceDao.getName()) && !StrUtils.equals(assetRemoteDeviceDao.getName(),
                    assetRemoteDeviceDao.getIp())) {
                wrapper.set(AssetRemoteDeviceDao::getName, assetRemoteDeviceDao.getName());
            }
            if (StrUtils.isNotBlank(assetRemoteDeviceDao.getHostname())) {
                wrapper.set(AssetRemoteDeviceDao::getHostname, assetRemoteDeviceDao.getHostname());
            }
            iAssetRemoteDeviceService.update(wrapper);
            // Unlike clusters, a hypervisor's recovery message is queued whether or not its host
            // was found in vCenter.
            if (needRecover && HostSystemConnectionState.connected.name().equals(vCenterInfo.getConnectionState())) {
                OriginalConfigRecoverEvent event = new OriginalConfigRecoverEvent();
                event.setAssetRemoteDeviceDao(assetRemoteDeviceDao);
                event.setOriginalConfigDaos(originalConfigDaos);
                event.setRootInfo(vCenterInfo);
                producer.enqueueMessage(JSONUtil.toJsonStr(event), MessageType.RecoverConfig.name());
            }
        }
    }

    private void updateVirtualMachineStatus(ServiceInstance si, AssetRemoteDeviceDao rootInfo) {
        // Virtual machine sync is handed to the manager with the same connection and vCenter row.
        remoteVcenterManager.syncVirtualMachines(si, rootInfo);
    }

    private void doExitMaintenanceMode(HostSystem hostSystem, AssetRemoteDeviceDao hypervisor) {
        // Each guard returns quietly: runtime info must exist, the host must be in maintenance
        // mode, and its power source must have buffered device data with realtime values.
        HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
        if (Objects.isNull(hostRuntimeInfo)) {
            return;
        }
        if (!hostRuntimeInfo.isInMaintenanceMode()) {
            log.info("HostSystem={} not in Maintenance Mode", hypervisor.getName());
            return;
        }
        if (StrUtils.isBlank(hypervisor.getPowerSourceId())) {
            return;
        }
        DeviceData deviceData = DataBuffer.getDeviceDataById(hypervisor.getPowerSourceId());
        if (Objects.isNull(deviceData)) {
            return;
        }
        if (Objects.isNull(deviceData.getRealtime())) {
            return;
        }
        // An active OnBattery or ACFail alarm on the power source keeps the host in maintenance
        // mode; having no active alarms at all passes this check.
        List<DeviceEvent> activeAlarms = deviceData.getActiveAlarms();
        if (CollectionUtils.isNotEmpty(activeAlarms)) {
            boolean isExistOnBattery = CollectionUtils.isNotEmpty(StreamUtils.filter(activeAlarms,
                    event -> Objects.equals(event.getName(),
                            EventCode.OnBattery.name())));
            if (isExistOnBattery) {
                return;
            }
            boolean isExistAcFail = CollectionUtils.isNotEmpty(StreamUtils.filter(activeAlarms,
                    event -> Objects.equals(event.getName(),
                            EventCode.ACFail.name())));
            if (isExistAcFail) {
                return;
            }
        }

        // The exit is tried only while enter_maintenance_mode_flag is cached, and the flag is
        // deleted after the attempt whatever its outcome.
        Object maintenanceModeFlag = CacheUtils.getCacheObject("enter_maintenance_mode_flag");
        if (Objects.nonNull(maintenanceModeFlag)) {
            exitMaintenanceMode(hypervisor, hostSystem);
            CacheUtils.deleteCacheObject("enter_maintenance_mode_flag");
        }
    }


    private void exitMaintenanceMode(AssetRemoteDeviceDao hypervisor, HostSystem hostSystem) {
        log.info("status detect:exit Maintenance Mode");
        // The log record is built up front, so the success path and the exception path both save
        // the same ShutdownDo.
        ShutdownDo shutdownDo = ShutdownDo.builder().shutdownId(hypervisor.getId()).shutdownType(hypervisor.getShutdownType()).hostname(
                hypervisor.getHostname()).powerSourceId(hypervisor.getPowerSourceId()).powerSourceOutlet(hypervisor.getPowerSourceOutlet()).state(
                "ExitMaintenanceMode").reason("AC_OK").type("event").build();
        try {
            // Runtime info is read again here; if it is null, or the state is anything other than
            // connected, the method returns without saving a log entry.
            HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
            if (Objects.isNull(hostRuntimeInfo)) {
                log.info("status detect:HostRuntimeInfo为null");
                return;
            }

            String newConnectionState = hostRuntimeInfo.getConnectionState().name();
            if (!HostSystemConnectionState.connected.name().equals(newConnectionState)) {
                log.info("status detect:HostSystemConnectionState={}主机不在线.", newConnectionState);
                return;
            }

            // The flag is deleted whenever the result contains "true", but saveLog records success
            // only for a result of exactly "true".
            String result = HostSystemHelper.exitMaintenanceMode(hostSystem, 120);
            if (result.contains("true")) {
                CacheUtils.deleteCacheObject("enter_maintenance_mode_flag");
            }
            saveLog(hypervisor, shutdownDo, result, "");
        } catch (Exception e) {
            // An exception is logged and saved as a failed attempt, with its message as the
            // remark.
            log.error("status detect:Hypervisor exit maintenance mode failed,reason:{}", e.getMessage());
            saveLog(hypervisor, shutdownDo, String.valueOf(false), e.getMessage());
        }
    }

    /**
     * Results other than "true" are saved as "false", and the raw result replaces the remark
     * unless the result is literally "false". For example, ("timeout", "") is saved as ("false",
     * "timeout"), while the catch path's ("false", message) is saved as ("false", message). A
     * blank result saves nothing.
     */
    private void saveLog(AssetRemoteDeviceDao hypervisor, ShutdownDo shutdownDo, String result, String remark) {
        if (StrUtils.isNotBlank(result)) {
            if (ObjectUtil.notEqual(result, "true")) {
                if (ObjectUtil.notEqual("false", result)) {
                    remark = result;
                }
                result = "false";
            }
            // By this point, result is exactly "true" or "false".
            shutdownLogManager.saveLog(hypervisor,
                    shutdownDo,
                    result,
                    0,
                    remark,
                    null);
        }
    }

}
