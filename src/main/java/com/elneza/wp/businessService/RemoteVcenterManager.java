/*
 * Registers a remote virtualization management server as an asset and mirrors its inventory into
 * the asset table. Registration connects with the submitted credentials, checks the server's API
 * type, and stores the server row. It then walks clusters, then each cluster's hosts, saving one
 * row per level, and hands the hosts to the service for VM import. syncVirtualMachines runs
 * separately on an open connection and reconciles stored VM rows against the live VM list by MOR
 * value. Every row in one tree shares the root server's ID as rootId, and that value drives all
 * the lookups.
 */
package com.elneza.wp.businessService;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.assetRemoteDevice.AssetRemoteDeviceDto;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.common.core.config.DetectFrequencyConfig;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.ApiType;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemInfo;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * VMWare vCenter连接服务器
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class RemoteVcenterManager {


    /**
     * Persistence service for the asset rows written here; every read, insert, update and delete
     * goes through it.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    /**
     * Supplies the execution interval attached to the job event published at the end of
     * registration.
     */
    private final DetectFrequencyConfig frequency;

    /**
     * 注册虚拟化vCenter服务器
     *
     * @param assetRemoteDeviceDto 远程设备信息
     * @return 设备ID
     */
    @Transactional(rollbackFor = Exception.class)
    public String registerVCenter(AssetRemoteDeviceDto assetRemoteDeviceDto) {
        // A null copy result ends registration with an empty ID, before anything is stored or any
        // connection is opened.
        AssetRemoteDeviceDao vCenterInfo = BeanUtil.copyProperties(assetRemoteDeviceDto, AssetRemoteDeviceDao.class);
        if (Objects.isNull(vCenterInfo)) {
            return "";
        }
        //远程设备实体
        iAssetRemoteDeviceService.setArea(assetRemoteDeviceDto, vCenterInfo);
        vCenterInfo.setName(vCenterInfo.getIp());
        vCenterInfo.setTimekey(System.currentTimeMillis());
        //连接指定IP的vCenter
        ServiceInstance serviceInstance = ServiceInstanceHelper.checkServiceInstance(vCenterInfo.getIp(), vCenterInfo.getUsername(), vCenterInfo.getPassword(), false);

        // A failed connection aborts with an exception, and the method's rollbackFor =
        // Exception.class setting rolls back any database work done in the same transaction.
        if (Objects.isNull(serviceInstance)) {
            throw new CustomException(ResultCode.NOT_FOUND_SERVICE_INSTANCE);
        }

        // When no about info comes back, the API type check, shutdown type, OS, vendor and ID
        // assignment are all skipped, and the row keeps only the values copied from the DTO.
        AboutInfo aboutInfo = HostSystemHelper.getServerInfo(serviceInstance);

        if (Objects.nonNull(aboutInfo)) {
            log.info("current api type : {}", aboutInfo.getApiType());
            // Rejects the credentials when they reach a server whose API type is not the
            // virtual-center kind, for example a standalone host.
            if (!ApiType.VIRTUAL_CENTER.matches(aboutInfo.getApiType())) {
                throw new CustomException(ResultCode.ESXI_ACCOUNT_NOT_MATCH_SELECTED_TYPE);
            }
            vCenterInfo.setShutdownType(ShutdownType.vCenterServer.getValue());
            vCenterInfo.setName(vCenterInfo.getIp());
            vCenterInfo.setOs(aboutInfo.getOsType());
            // When the server reports the all-zero instance UUID, a random ID is generated.
            // Otherwise the instance UUID is the ID, so registering the same server again yields
            // the same ID.
            if ("00000000-0000-0000-0000-000000000000".equals(aboutInfo.getInstanceUuid())) {
                vCenterInfo.setId(IdUtil.randomUUID());
            } else {
                vCenterInfo.setId(aboutInfo.getInstanceUuid());
            }
            vCenterInfo.setVendor(aboutInfo.getVendor());
            vCenterInfo.setDescription(aboutInfo.getFullName());
        }

        // A virtual-center registration with no clusters is refused before anything is stored.
        List<ClusterComputeResource> clusterComputeResources = ClusterHelper.getClusterList(serviceInstance);
        if (CollectionUtils2.isEmpty(clusterComputeResources)
                && vCenterInfo.getShutdownType().equals(ShutdownType.vCenterServer.getValue())) {
            throw new CustomException(ResultCode.NOT_FOUND_CLUSTER_IN_VCENTER);
        }
        // The service instance's MOR value becomes this row's morId, and clusters later store it
        // as their parentId.
        vCenterInfo.setMorId(serviceInstance.getMOR().val);
        vCenterInfo.setConnectionState(HostSystemConnectionState.connected.name());
        // Encryption runs only after the connection above, because the connection needs the plain
        // password; only the encrypted form is stored.
        vCenterInfo.setPassword(AesUtils.encrypt(vCenterInfo.getPassword()));
        // Clusters, hosts and VMs are synchronized only when addAsset returns true; otherwise only
        // the event below is published.
        if (iAssetRemoteDeviceService.addAsset(vCenterInfo, ShutdownType.vCenterServer)) {
            syncClusters(serviceInstance, vCenterInfo);
        }

        // 发布事件
        JobDeviceStatusDao jobDeviceStatusDao = new JobDeviceStatusDao();
        // The event carries the device ID, its type and the configured interval. Publishing it
        // through the Spring application context hands it to whatever listeners handle it.
        jobDeviceStatusDao.setDeviceId(vCenterInfo.getId());
        jobDeviceStatusDao.setDeviceType(vCenterInfo.getShutdownType());
        jobDeviceStatusDao.setLastProcessedTime(System.currentTimeMillis());
        jobDeviceStatusDao.setExeInterval(frequency.getVCenter());
        SpringUtil.getApplicationContext().publishEvent(jobDeviceStatusDao);
        return vCenterInfo.getId();
    }


    /**
     * 同步集群信息
     *
     * @param si          服务器实例
     * @param vCenterInfo vCenter实例
     */
    private void syncClusters(ServiceInstance si, AssetRemoteDeviceDao vCenterInfo) {
        // The cluster list is fetched again here; an empty list means no cluster or host rows are
        // written.
        List<ClusterComputeResource> computeResources = ClusterHelper.getClusterList(si);
        if (CollectionUtils2.isEmpty(computeResources)) {
            return;
        }

        //遍历单个集群
        for (ClusterComputeResource clusterComputeResource : computeResources) {
            // A cluster matches an existing row only when the root ID, name, MOR value and Cluster
            // type all agree. If a cluster's name or MOR value changes, no row matches and a new
            // entity is built instead.
            LambdaQueryWrapper<AssetRemoteDeviceDao> wrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>()
                    .eq(AssetRemoteDeviceDao::getRootId, vCenterInfo.getId())
                    .eq(AssetRemoteDeviceDao::getName, clusterComputeResource.getName())
                    .eq(AssetRemoteDeviceDao::getMorId, clusterComputeResource.getMOR().val)
                    .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Cluster.getValue());

            // The single-argument getOne throws when more than one row matches, so each cluster is
            // expected to have at most one row per root.
            AssetRemoteDeviceDao clusterInfo = iAssetRemoteDeviceService.getOne(wrapper);
            if (Objects.isNull(clusterInfo)) {
                clusterInfo = new AssetRemoteDeviceDao();
            }
            String morId = clusterComputeResource.getMOR().val;
            //设置cluster的信息
            clusterInfo.setAreaId(vCenterInfo.getAreaId());
            // Every field is overwritten on each sync, so an existing row takes on the latest
            // name, state and timestamp. The connection state is copied from the root server, not
            // read from the cluster.
            clusterInfo.setName(clusterComputeResource.getName());
            clusterInfo.setShutdownType(ShutdownType.Cluster.getValue());
            clusterInfo.setMorId(morId);
            clusterInfo.setConnectionState(vCenterInfo.getConnectionState());
            clusterInfo.setVendor(vCenterInfo.getVendor());
            clusterInfo.setParentId(vCenterInfo.getMorId());
            clusterInfo.setManagedBy(vCenterInfo.getName());
            clusterInfo.setRootId(vCenterInfo.getId());
            clusterInfo.setTimekey(System.currentTimeMillis());
            //保存cluster的信息
            iAssetRemoteDeviceService.saveOrUpdate(clusterInfo);

            //对cluster下的ESXi进行同步
            syncHosts(clusterComputeResource, vCenterInfo);

        }

    }

    /**
     * Pairs a stored host row with its live host object, so the service's addVm can read VMs from
     * the host while writing rows linked to the stored record.
     */
    @FieldDefaults(level = AccessLevel.PRIVATE)
    @Data
    @NoArgsConstructor
    public static class EsxiHost {
        /**
         * Host row as saved, carrying the ID that VM rows are linked to.
         */
        AssetRemoteDeviceDao assetRemoteDeviceDao;
        HostSystem hostSystem;
    }

    /**
     * VM的状态
     */
    @AllArgsConstructor
    @Data
    private static class VmStatus {
        /**
         * Immutable pair of the connection state and run state to write into a VM row.
         */
        private final String connectionState;
        private final String runState;
    }

    /**
     * 同步ESXi下的机器信息
     *
     * @param clusterComputeResource 集群实例
     * @param vCenterInfo            vCenter实例
     */
    private void syncHosts(ClusterComputeResource clusterComputeResource, AssetRemoteDeviceDao vCenterInfo) {
        // A cluster with no hosts writes no host rows and skips the addVm call.
        List<HostSystem> hostList = HostSystemHelper.getHostSystemList(clusterComputeResource);
        if (CollectionUtils2.isEmpty(hostList)) {
            return;
        }
        // Collects one entry per processed host, and the whole list is passed to addVm after the
        // loop.
        List<EsxiHost> esxiHosts = new ArrayList<>();
        //遍历ESXi主机进行配置
        for (HostSystem system : hostList) {
            // Hosts are matched by root ID, Hypervisor type and IP, where the IP is the host's
            // name as the server reports it.
            LambdaQueryWrapper<AssetRemoteDeviceDao> wrapper = new LambdaQueryWrapper<AssetRemoteDeviceDao>()
                    .eq(AssetRemoteDeviceDao::getRootId, vCenterInfo.getId())
                    .eq(AssetRemoteDeviceDao::getShutdownType, ShutdownType.Hypervisor.getValue())
                    .eq(AssetRemoteDeviceDao::getIp, system.getName());
            // Passing false makes getOne return the first match rather than throw when duplicates
            // exist.
            AssetRemoteDeviceDao hostAsset = iAssetRemoteDeviceService.getOne(wrapper, false);
            if (Objects.isNull(hostAsset)) {
                hostAsset = new AssetRemoteDeviceDao();
            }
            hostAsset.setAreaId(vCenterInfo.getAreaId());
            hostAsset.setShutdownType(ShutdownType.Hypervisor.getValue());
            hostAsset.setParentId(clusterComputeResource.getMOR().val);
            hostAsset.setManagedBy(clusterComputeResource.getName());
            hostAsset.setMorId(system.getMOR().val);


            //插入或更新ESXI状态
            HostRuntimeInfo runtime = HostSystemHelper.getHostRuntimeInfo(system);
            // Without runtime info, the stored power and connection states keep their previous
            // values, or stay unset for a new row.
            if (Objects.nonNull(runtime)) {
                hostAsset.setRunState(runtime.getPowerState().name());
                hostAsset.setConnectionState(runtime.getConnectionState().name());
            }

            // The product info on the host config is preferred, with getAboutInfo as a fallback
            // when it is null. Wake-on-LAN capability is only updated when config info exists.
            HostConfigInfo hostConfigInfo = HostSystemHelper.getHostConfigInfo(system);
            if (Objects.nonNull(hostConfigInfo)) {
                AboutInfo product = hostConfigInfo.getProduct();
                if (Objects.isNull(product)) {
                    product = HostSystemHelper.getAboutInfo(system);
                }
                if (Objects.nonNull(product)) {
                    hostAsset.setOs(product.getOsType());
                    hostAsset.setVendor(product.getVendor());
                }
                boolean capable = HostSystemHelper.isWakeOnLanCapable(hostConfigInfo);
                hostAsset.setWakeOnLanCapable(capable);
            }
            // Host row IDs come from the hardware UUID, so the same physical host keeps the same
            // ID across syncs.
            HostSystemInfo systemInfo = HostSystemHelper.getHostSystemInfo(system);
            if (Objects.nonNull(systemInfo)) {

                //UUID全为0时改用随机生成的ID（已有的行保留其ID）
                if ("00000000-0000-0000-0000-000000000000".equals(systemInfo.getUuid())) {
                    // For the all-zero UUID, an existing row keeps its ID and only a new row gets
                    // a random one; otherwise a second sync would orphan the first row.
                    hostAsset.setId(StringUtil.isBlank(hostAsset.getId()) ? IdUtil.randomUUID() : hostAsset.getId());
                } else {
                    hostAsset.setId(systemInfo.getUuid());
                }
            }

            // rootId ties the host to the registered server, which is how the lookups in this
            // class and the root-ID queries find it.
            hostAsset.setRootId(vCenterInfo.getId());

            //IP设置为主机在vCenter中的名称
            String ip = system.getName();
            // The IP set here is the same value used in the lookup above, so the next sync finds
            // this row again.
            hostAsset.setIp(ip);

            // 设置ESXi名称为服务器控制台配置的名称。如果获取不到,则直接用IP作为名称
            String hostDisplayName = HostSystemHelper.getHostNameByVirtualCenter(system);
            // A blank display name from the console falls back to the IP, so the name is never
            // left blank.
            if (StringUtil.isBlank(hostDisplayName)) {
                hostAsset.setName(ip);
            } else {
                hostAsset.setName(hostDisplayName);
            }

            // hostname comes from a separate call and is stored independently of the display name
            // chosen above.
            hostAsset.setHostname(HostSystemHelper.getHostName(system));
            hostAsset.setTimekey(System.currentTimeMillis());
            //保存ESXi到集群中
            iAssetRemoteDeviceService.addAsset(hostAsset, ShutdownType.Hypervisor);

            // Each host is queued only after its row is stored, so addVm sees the ID assigned
            // above.
            EsxiHost esxiHost = new EsxiHost();
            esxiHost.setHostSystem(system);
            esxiHost.setAssetRemoteDeviceDao(hostAsset);
            esxiHosts.add(esxiHost);

        }
        // VM rows for all of this cluster's hosts are written in one call after the host loop
        // finishes.
        iAssetRemoteDeviceService.addVm(esxiHosts, vCenterInfo);
    }

    /**
     * 同步虚拟机信息
     *
     * @param serviceInstance 服务器实例
     * @param rootInfo        数据对象，不为空
     */
    public void syncVirtualMachines(ServiceInstance serviceInstance, AssetRemoteDeviceDao rootInfo) {
        // Loads every row under this root, whatever its level; only rows of the VM type are
        // reconciled below.
        List<AssetRemoteDeviceDao> fromAsset = iAssetRemoteDeviceService.getAssetRemoteDeviceByRootId(rootInfo.getId());
        if (CollectionUtils2.isEmpty(fromAsset)) {
            return;
        }
        // When no VM row is stored yet, the method returns before scanning hosts, so new VMs are
        // not added by this method in that case.
        List<AssetRemoteDeviceDao> vmAssets = ListUtil.filter(fromAsset, vm -> ObjectUtil.equals(vm.getShutdownType(), ShutdownType.VM.getValue()));
        if (CollectionUtils2.isEmpty(vmAssets)) {
            return;
        }
        // An empty live VM list returns before deleting anything, so a server that briefly reports
        // no VMs does not clear the stored rows.
        List<VirtualMachine> virtualMachineList = VirtualMachineHelper.getVirtualMachineList(serviceInstance);
        if (CollectionUtils2.isEmpty(virtualMachineList)) {
            return;
        }
        //将数据库中的要删除的虚拟机数据清除。（存在数据库但不存在与vCenter）
        List<AssetRemoteDeviceDao> exists = new ArrayList<>();
        // Removes stored VMs whose morId is missing from the live list. For example, with stored
        // vm-1 and vm-2 and live vm-1 and vm-3, the vm-2 row is deleted, exists holds vm-1, and
        // vm-3 is added in the host loop.
        for (AssetRemoteDeviceDao vmDao : vmAssets) {
            Optional<VirtualMachine> optional = StreamUtils.findFirst(virtualMachineList, vm -> ObjectUtil.equal(vmDao.getMorId(), vm.getMOR().val));
            if (optional.isEmpty()) {
                log.info("从vCenter中已经获取不到虚拟机={},从资产列表删除.", vmDao.getName());
                iAssetRemoteDeviceService.removeById(vmDao);
            } else {
                exists.add(vmDao);
            }
        }
        // If every stored VM was just removed, the method returns, so VMs found on the server are
        // not added in this run.
        if (CollectionUtils2.isEmpty(exists)) {
            return;
        }
        List<HostSystem> hostSystemList = HostSystemHelper.getHostSystemList(serviceInstance);
        if (CollectionUtils2.isEmpty(hostSystemList)) {
            return;
        }
        for (HostSystem hostSystem : hostSystemList) {
            String parentId;
            AssetRemoteDeviceDao hostAsset;
            // For a root of the standalone ESXi-server type, the root row itself is the parent
            // host. Otherwise the parent is the hypervisor row under this root whose morId equals
            // the host's MOR value.
            if (Objects.equals(rootInfo.getShutdownType(), ShutdownType.EsxiServer.getValue())) {
                parentId = rootInfo.getId();
                hostAsset = iAssetRemoteDeviceService.getInfo(parentId);
            } else {
                parentId = hostSystem.getMOR().val;
                hostAsset = iAssetRemoteDeviceService.getByRootTypeAndMorId(rootInfo.getId(), ShutdownType.Hypervisor.getValue(), parentId);
            }
            // managedBy prefers the stored host's name, such as a console display name, and falls
            // back to the live host name when no host row exists.
            String managedBy = hostSystem.getName();
            if (Objects.nonNull(hostAsset)) {
                managedBy = hostAsset.getName();
            }
            // VMs are listed per host, so each VM gets the parentId and managedBy of the host that
            // currently runs it.
            List<VirtualMachine> vms = VirtualMachineHelper.getVirtualMachineList(hostSystem);
            if (CollectionUtils2.isEmpty(vms)) {
                continue;
            }
            for (VirtualMachine vm : vms) {
                VmStatus vmStatus = buildVmStatus(hostAsset, vm);
                // A VM counts as known when its MOR value matches a surviving row from the
                // deletion pass.
                Optional<AssetRemoteDeviceDao> optional = StreamUtils.findFirst(exists, vmDao -> ObjectUtil.equal(vmDao.getMorId(), vm.getMOR().val));
                if (optional.isEmpty()) {
                    //新增新的虚拟机
                    log.info("在vCenter中发现新虚拟机={},新增到资产列表.", vm.getName());
                    // The new row is created by addVmAsset; it is re-read and overwritten only
                    // when the host is disconnected and off, so that it inherits the host's state.
                    iAssetRemoteDeviceService.addVmAsset(vm, rootInfo, managedBy, parentId);
                    //如果关机/EsxiHost离线,则让虚拟机随着EsxiHost变化也变化
                    if (isDisconnectedAndOff(hostAsset)) {
                        //获取虚拟机的对象并设置离线和关机状态.(从数据库中更新为了后面的事件)
                        AssetRemoteDeviceDao vmAsset = iAssetRemoteDeviceService.getByRootTypeAndMorId(rootInfo.getId(), ShutdownType.VM.getValue(), vm.getMOR().val);
                        // A null result from the re-read skips the status update without error.
                        if (Objects.nonNull(vmAsset)) {
                            updateVmStatus(vmAsset.getId(), parentId, managedBy, vmStatus);
                        }
                    }
                } else {
                    //更新所属者(从数据库中更新为了后面的事件)
                    updateVmStatus(optional.get().getId(), parentId, managedBy, vmStatus);
                }
            }
        }
    }

    /**
     * 根据宿主机资产状态,构造虚拟机资产状态
     *
     * @param hostAsset 宿主机
     * @param vm        虚拟机
     * @return VmStatus
     */
    private VmStatus buildVmStatus(AssetRemoteDeviceDao hostAsset, VirtualMachine vm) {
        // For a host that is disconnected and either off or unknown, each VM is marked
        // disconnected with the host's run state, and the VM's own runtime is ignored.
        if (isDisconnectedAndOff(hostAsset)) {
            String hostPowerState = ObjectUtil.defaultIfNull(hostAsset.getRunState(), HostSystemPowerState.unknown.name());
            return new VmStatus(RemoteConnectionState.disconnected.name(), hostPowerState);
        }
        // Defaults of connected and poweredOn apply when the VM reports no runtime info.
        String vmConnectionState = HostSystemConnectionState.connected.name();
        String vmRunState = HostSystemPowerState.poweredOn.name();

        // With runtime info, both values are the names of the VM's own connection and power state
        // enums.
        VirtualMachineRuntimeInfo vmRuntime = vm.getRuntime();
        if (Objects.nonNull(vmRuntime)) {
            vmConnectionState = vmRuntime.getConnectionState().name();
            vmRunState = vmRuntime.getPowerState().name();
        }
        return new VmStatus(vmConnectionState, vmRunState);
    }

    /**
     * 判定状态
     *
     * @param hostAsset 宿主机
     * @return 是否满足断开连接并且关机
     */
    private boolean isDisconnectedAndOff(AssetRemoteDeviceDao hostAsset) {
        // Null host rows count as reachable. Example: connection "disconnected" with run state
        // "poweredOff" or "unknown" gives true, while "disconnected" with "poweredOn" gives false.
        return Objects.nonNull(hostAsset)
                && ObjectUtil.equal(RemoteConnectionState.disconnected.name(), hostAsset.getConnectionState())
                && (ObjectUtil.equal(HostSystemPowerState.unknown.name(), hostAsset.getRunState())
                || ObjectUtil.equal(HostSystemPowerState.poweredOff.name(), hostAsset.getRunState()));
    }

    /**
     * 更新虚拟机状态
     *
     * @param vmId         虚拟机ID
     * @param parentId     父ID
     * @param managedBy    所属者名称
     * @param vmStatusInfo 更新参数
     */
    private void updateVmStatus(String vmId, String parentId, String managedBy, VmStatus vmStatusInfo) {
        // Only the five columns named in set are written, matched by row ID, so other stored
        // fields stay untouched.
        UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
        updateWrapper.lambda()
                .set(AssetRemoteDeviceDao::getConnectionState, vmStatusInfo.getConnectionState())
                .set(AssetRemoteDeviceDao::getRunState, vmStatusInfo.getRunState())
                .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                .set(AssetRemoteDeviceDao::getParentId, parentId)
                .set(AssetRemoteDeviceDao::getManagedBy, managedBy)
                .eq(AssetRemoteDeviceDao::getId, vmId);
        // An ID that matches no row updates nothing, and no error is raised.
        iAssetRemoteDeviceService.update(updateWrapper);
    }

}
