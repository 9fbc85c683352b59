/*
 * Shuts down a vCenter-managed cluster in a fixed order, either for a shutdown event or as an
 * immediate test run. Both entry points lead to performClusterShutdown. It loads every asset under
 * the cluster's root, resolves the vCenter asset and the critical hypervisor, connects to vCenter
 * and then runs eight steps: HA, DRS, autostart, migrating critical VMs onto the critical host,
 * stopping non-critical VMs, stopping the other hosts, binding critical VMs to the critical host's
 * start/stop, and finally stopping that host. The vCenter's job status is set busy for the
 * migration and VM-shutdown steps, and the catch block clears it if a failure lands in between.
 * Test runs rethrow failures to the caller, while event runs only log them.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.Criticality;
import com.elneza.wp.common.core.enums.shutdown.JobBusyStatus;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.JobDeviceStatusService;
import com.elneza.wp.strategy.executor.VirtualMachineActionExecutor;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.time.StopWatch;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class VcenterClusterShutdownStrategyImpl extends AbstractShutdownStrategyImpl {
    /**
     * Supplies the cluster and vCenter lookups and the list of every asset under the root, and
     * picks the critical hypervisor from that list.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final ShutdownActionService iShutdownActionService;
    private final ShutdownLogManager shutdownLogManager;
    private final VirtualMachineActionExecutor actionExecutor;
    /**
     * Holds the busy/idle job status of the vCenter asset while VMs are being migrated and
     * stopped.
     */
    private final JobDeviceStatusService iJobDeviceStatusService;

    /**
     * Event path. It returns without acting for a "warning" state, an unknown cluster, or a
     * SHUT_DOWN action that is missing or disabled. A "cancel" state clears the done marker
     * instead of shutting down.
     */
    @Override
    public void logDelayedShutdown(ShutdownDo shutdownDo) {
        log.debug("VcenterClusterShutdownStrategyImpl:{}", JSONUtil.toJsonStr(shutdownDo));
        // Warning events never start a shutdown, and they return before any lookup is made.
        if (StringUtil.equalsAny(shutdownDo.getState(), new String[]{"warning"})) {
            return;
        }
        // The event may already carry the cluster asset; otherwise the shutdown id is used as that
        // asset's id.
        AssetRemoteDeviceDao clusterDao = shutdownDo.getAssetRemoteDeviceDao();
        if (Objects.isNull(clusterDao)) {
            clusterDao = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
        }
        if (Objects.isNull(clusterDao)) {
            log.debug("不存在的集群，忽略关机保护动作");
            return;
        }
        ShutdownActionDao clusterAction = iShutdownActionService.getShutdownActionDao(
                ShutDownAction.SHUT_DOWN.getValue(), shutdownDo.getShutdownId(), shutdownDo.getShutdownType());
        if (Objects.isNull(clusterAction)) {
            log.debug("集群未设置关机保护动作");
            return;
        }
        if (!clusterAction.getActionStatus()) {
            log.debug("集群未启用关机保护动作");
            return;
        }
        // Cancellation is reached only after the action checks, so a cluster with no enabled
        // action never has its marker cleared here.
        if ("cancel".equals(shutdownDo.getState())) {
            clearDoneAction(clusterDao);
            return;
        }
        // Skips the run when the inherited check finds SHUT_DOWN already recorded for this cluster
        // and event; that record is written in step 6 of performClusterShutdown.
        if (isEventActionDone(clusterDao, ShutDownAction.SHUT_DOWN, shutdownDo)) {
            return;
        }
        performClusterShutdown(clusterDao, clusterAction, shutdownDo);
    }

    /**
     * Test path. Forcing isTest makes performClusterShutdown rethrow failures and skip the done
     * marker, and the action settings come from the request instead of the stored action.
     */
    @Override
    public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile multipartFile) {
        shutdownDo.setIsTest(true);
        ShutdownActionDto actionDto = shutdownDo.getShutdownActionDto();
        if (Objects.isNull(actionDto)) {
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        }
        // Builds the action from the request's fields, so nothing stored is read for a test run.
        ShutdownActionDao clusterAction = BeanUtil.copyProperties(actionDto, ShutdownActionDao.class);
        if (Objects.nonNull(clusterAction)) {
            performClusterShutdown(shutdownDo.getAssetRemoteDeviceDao(), clusterAction, shutdownDo);
        }
    }

    /**
     * The vcenterBusy flag records whether the busy status was set, so the catch block resets it
     * only in that case.
     */
    private void performClusterShutdown(AssetRemoteDeviceDao clusterDao, ShutdownActionDao clusterAction, ShutdownDo shutdownDo) {
        boolean vcenterBusy = false;
        try {
            // 1. 获取集群下所有资产
            LambdaQueryWrapper<AssetRemoteDeviceDao> assetQuery = new LambdaQueryWrapper<>();
            // The root id is the vCenter asset's id, since the lookup below uses it with getById.
            assetQuery.eq(AssetRemoteDeviceDao::getRootId, clusterDao.getRootId());
            List<AssetRemoteDeviceDao> allAssets = iAssetRemoteDeviceService.list(assetQuery);
            if (CollectionUtils2.isEmpty(allAssets)) {
                log.info("vCenter下无资源，无法实现集群关机");
                return;
            }

            // 2. 获取vCenter连接信息
            AssetRemoteDeviceDao vcenterAsset = iAssetRemoteDeviceService.getById(clusterDao.getRootId());
            if (Objects.isNull(vcenterAsset)) {
                log.info("vCenter不存在，无法实现集群关机");
                return;
            }

            // 3. 找到关键主机
            AssetRemoteDeviceDao criticalHost = iAssetRemoteDeviceService.getCriticalHypervisor(allAssets, vcenterAsset);
            if (Objects.isNull(criticalHost)) {
                log.info("关键主机不存在，无法实现集群关机");
                return;
            }
            log.info("vCenter所在主机IP:{}", criticalHost.getIp());
            log.info("vCenter所在主机NAME:{}", criticalHost.getName());
            log.info("vCenter所在主机MOID:{}", criticalHost.getMorId());

            // 4. 连接vCenter
            ServiceInstance vcenter = ServiceInstanceHelper.checkServiceInstance(
                    vcenterAsset.getIp(),
                    vcenterAsset.getUsername(),
                    vcenterAsset.getPassword(),
                    true);

            // 5. 查询集群vcenterCluster
            ClusterComputeResource cluster = ClusterHelper.getCluster(vcenter, clusterDao.getName());
            // With no cluster in vCenter, a test run fails loudly, but an event run returns before
            // any log record is saved.
            if (Objects.isNull(cluster)) {
                if (shutdownDo.getIsTest()) {
                    throw new CustomException("vcenter cluster not exist");
                } else {
                    log.info("集群不存在，退出集群关机");
                    return;
                }
            }

//            5.1 集群下主机
            List<HostSystem> clusterHosts = HostSystemHelper.getHostSystemList(cluster);
            if (CollectionUtils2.isEmpty(clusterHosts)) {
                log.info("集群找不到可执行的主机，退出集群关机");
                return;
            }
//             匹配关键host
            Optional<HostSystem> optional = StreamUtils.findFirst(clusterHosts, hostSystem -> Objects.equals(hostSystem.getMOR().val, criticalHost.getMorId()));
            if (optional.isEmpty()) {
                log.info("vCenter所在HostSystem为null，退出集群关机");
                return;
            }
            HostSystem criticalSystem = optional.get();

            // 6. 记录记录集群的执行状态
            if (!shutdownDo.getIsTest()) {
                log.info("设置设备执行标志DoneAction");
                updateDoneActionOnResult(clusterDao, ShutDownAction.SHUT_DOWN, shutdownDo, null);
            }
            // Start-of-run record with an empty result; the catch block adds a "false" record on
            // failure.
            shutdownLogManager.saveLog(clusterDao, shutdownDo, "", 0, "", null);

            // 7. 集群关机必备8步骤
            // 7.1 修改HA
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            log.info("集群关机步骤：1. 修改HA，enabled才需要disable");
            actionExecutor.disableHa(clusterDao, cluster, shutdownDo);
            stopWatch.stop();
            log.info("集群关机步骤：1. 修改HA,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));
            stopWatch.reset();

            // 7.2 修改DRS
            stopWatch.start();
            log.info("集群关机步骤：2. 修改DRS");
            actionExecutor.changeDrsToManual(clusterDao, cluster, shutdownDo);
            stopWatch.stop();
            log.info("集群关机步骤：2. 修改DRS,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));
            stopWatch.reset();

            // 7.3 设置非关键虚拟机autoStart
            stopWatch.start();
            log.info("集群关机步骤：3. 设置非关键虚拟机autoStart");
            actionExecutor.configureHostAutoStart(allAssets, clusterHosts, criticalHost, shutdownDo, clusterAction);
            stopWatch.stop();
            log.info("集群关机步骤：3. 设置非关键虚拟机autoStart,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));

            // 7.4 迁移关键虚拟机
//             找到需要迁移的虚拟机
            List<AssetRemoteDeviceDao> assets = ListUtil.filter(allAssets, asset ->
                    StringUtil.equalsAny(asset.getCriticality(), Criticality.CRITICAL.getValue(), Criticality.INFRA_V_CENTER.getValue(), Criticality.INFRA_WP.getValue()) &&
                            Objects.equals(asset.getShutdownType(), ShutdownType.VM.getValue()));
            // Fetched once from the whole vCenter before migration and narrowed again in step 5.
            List<VirtualMachine> virtualMachines = VirtualMachineHelper.getVirtualMachineList(vcenter);
            // 标记开始迁移动作
            iJobDeviceStatusService.updateStatus(vcenterAsset.getId(), JobBusyStatus.busy.name());
            vcenterBusy = true;
            // The vCenter is marked busy during migration and set idle again after step 5
            // finishes, or when a step in between fails.
            log.info("集群关机步骤：4. 迁移关键虚拟机 ");
            stopWatch.reset();
            stopWatch.start();

            // Uses stored asset data, not live state. Example: a critical VM managed by a host
            // other than the critical host, with run state "poweredOn" and an IP that differs from
            // vCenter's, is migrated. The same VM is left in place if it is already on the
            // critical host, is not powered on, or shares vCenter's IP.
            List<AssetRemoteDeviceDao> assetsToMigrate = ListUtil.filter(assets, asset -> ObjectUtil.notEqual(asset.getManagedBy(), criticalHost.getName()) &&
                    Objects.equals(asset.getRunState(), HostSystemPowerState.poweredOn.name()) &&
                    ObjectUtil.notEqual(asset.getIp(), vcenterAsset.getIp()));
            List<String> morIdList = ListUtil.map(assetsToMigrate, AssetRemoteDeviceDao::getMorId);
            log.info("需要迁移的虚拟机的morId串:{}", morIdList.toString());
            // Assets without a matching live VM drop out of machineList, while assetsToMigrate is
            // still passed in full.
            List<VirtualMachine> machineList = ListUtil.filter(virtualMachines, vm -> morIdList.contains(vm.getMOR().val));
            actionExecutor.migrateVms(vcenter, machineList, assetsToMigrate, criticalHost, criticalSystem, shutdownDo, clusterAction.getShutdownTimeout());
            stopWatch.stop();
            log.info("集群关机步骤：4. 迁移关键虚拟机,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));
            stopWatch.reset();

            // 7.5 关闭非关键虚拟机
            stopWatch.start();
            log.info("集群关机步骤：5. 关闭非关键虚拟机");
            // The complement of the critical set among VM-type assets.
            List<AssetRemoteDeviceDao> uncriticalAssets = ListUtil.filter(allAssets, asset ->
                    !StringUtil.equalsAny(asset.getCriticality(), Criticality.CRITICAL.getValue(), Criticality.INFRA_V_CENTER.getValue(), Criticality.INFRA_WP.getValue()) &&
                            Objects.equals(asset.getShutdownType(), ShutdownType.VM.getValue()));

            List<String> uncriticalVmIds = ListUtil.map(uncriticalAssets, AssetRemoteDeviceDao::getMorId);
            // Replaces the pre-migration list with only the live VMs whose MOR belongs to a
            // non-critical asset.
            virtualMachines = ListUtil.filter(virtualMachines, vm -> uncriticalVmIds.contains(vm.getMOR().val));
            actionExecutor.shutdownVms(virtualMachines, uncriticalAssets, shutdownDo, clusterAction.getShutdownTimeout());

            stopWatch.stop();
            log.info("集群关机步骤：5. 关闭非关键虚拟机,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));
            // The flag is cleared here, so a failure in steps 6 to 8 does not touch the status
            // again.
            iJobDeviceStatusService.updateStatus(vcenterAsset.getId(), JobBusyStatus.idle.name());
            vcenterBusy = false;

            stopWatch.reset();
            // 7.6 关闭非关键主机
            stopWatch.start();
            log.info("集群关机步骤：6. 关闭非关键主机");
            // Every cluster host except the critical one, compared by MOR value.
            List<HostSystem> uncriticalhosts = ListUtil.filter(clusterHosts, hs -> ObjectUtil.notEqual(hs.getMOR().val, criticalHost.getMorId()));
            for (HostSystem host : uncriticalhosts) {
                // Only Hypervisor-type assets match, so currentAsset is null when no such asset
                // has this MOR. Hosts are handled one at a time; a thrown exception skips the rest
                // and the critical host.
                AssetRemoteDeviceDao currentAsset = ListUtil.findFirstOrNull(allAssets, asset -> Objects.equals(asset.getMorId(), host.getMOR().val) && Objects.equals(asset.getShutdownType(), ShutdownType.Hypervisor.getValue()));
                saveHostShutdownLog(host, currentAsset, shutdownDo);
            }
            stopWatch.stop();
            log.info("集群关机步骤：6. 关闭非关键主机,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));

            // 7.7 关键虚拟机设置随主机开关机
            stopWatch.reset();
            stopWatch.start();
            log.info("集群关机步骤：7. 关键虚拟机设置随主机开关机");
            // Read after migration, so the list includes the VMs moved in step 4, narrowed to MORs
            // of the critical set.
            List<VirtualMachine> criticalHostVms = VirtualMachineHelper.getVirtualMachineList(criticalSystem);

            List<String> criticalVmIds = ListUtil.map(assets, AssetRemoteDeviceDao::getMorId);
            criticalHostVms = ListUtil.filter(criticalHostVms, vm -> criticalVmIds.contains(vm.getMOR().val));

            // Taken from the action; a test run uses the value from its request.
            Boolean isAutoStartUncriticalVms = clusterAction.getIsAutoStartUncriticalVms();
            actionExecutor.setHostAutoStart(criticalHostVms, criticalSystem, shutdownDo, "SetAutoStartStop", criticalHost, "HostSetCriticalVmAutoStartStop", isAutoStartUncriticalVms, true);
            stopWatch.stop();
            log.info("集群关机步骤：7. 关键虚拟机设置随主机开关机,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));
            stopWatch.reset();
            // 7.8 关闭关键主机
            stopWatch.start();
            log.info("集群关机步骤：8. 关闭关键主机");
            // Runs last. The logs above name this host as the one running vCenter, and every
            // earlier step acts through that vCenter connection.
            saveHostShutdownLog(criticalSystem, criticalHost, shutdownDo);
            stopWatch.stop();
            log.info("集群关机步骤：8：关闭关键主机,总耗时:{}毫秒", stopWatch.getTime(TimeUnit.MILLISECONDS));

        } catch (Exception e) {
            // The id reset here is the same one the busy flag used, because vcenterAsset was
            // loaded by clusterDao's root id.
            log.error("cluster shutdown exeAndLog error:{}", e.getMessage());
            if (vcenterBusy) {
                iJobDeviceStatusService.updateStatus(clusterDao.getRootId(), JobBusyStatus.idle.name());
            }
            // Failure record with result "false" and the exception message, written for test and
            // event runs alike.
            shutdownLogManager.saveLog(clusterDao, shutdownDo, String.valueOf(false), 0, e.getMessage(), null);
            if (shutdownDo.getIsTest()) {
                throw new CustomException(e.getMessage());
            }
        }
    }

    /**
     * Shuts the host down and logs the result; any result other than "true"/"false" is logged as the failure message.
     */
    private void saveHostShutdownLog(HostSystem hostSystem, AssetRemoteDeviceDao hostAsset, ShutdownDo shutdownDo) {
        // Returns a string: "true" on success, "false" on failure, or any other text, which is
        // treated as the failure message.
        String shutdownResult = HostSystemHelper.shutdown(hostSystem, true);
        String message = "";
        // Examples: "true" logs true with message "clusterShutdown"; "false" logs false with
        // "clusterShutdown"; "timeout" logs false with "clusterShutdown;timeout"; null gives a
        // null message, which fails isNotBlank and becomes "clusterShutdown".
        if (ObjectUtil.notEqual(shutdownResult, "true")) {
            if (!"false".equals(shutdownResult)) {
                message = shutdownResult;
            }
            shutdownResult = "false";
        }
        // hypervisor
        ShutdownDo cloneShutdownDo = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(cloneShutdownDo)) {
            if (StringUtil.isNotBlank(message)) {
                message = "clusterShutdown;" + message;
            } else {
                message = "clusterShutdown";
            }
            shutdownLogManager.saveLog(hostAsset, cloneShutdownDo, String.valueOf(shutdownResult), 0, message, null);
        }
    }
}
