/*
 * Runs the VM side of a cluster shutdown against vCenter and later puts changed settings back.
 * migrateVms and shutdownVms start one async task per VM that has a matching asset record, each
 * under its own timeout, and then join them all. A failed migration falls back to guest shutdown
 * and then power-off. configureHostAutoStart, setHostAutoStart, changeDrsToManual and disableHa
 * change host or cluster settings; after a successful change they store the old and new JSON as an
 * AssetOriginalConfigDao. The OriginalConfigRecoverEvent listener reads those records and restores
 * each setting only while the live setting still matches what was written, with a retry budget.
 * Each step is recorded through ShutdownLogManager on a copy of the caller's ShutdownDo.
 */
package com.elneza.wp.strategy.executor;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.json.JSONUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetOriginalConfigDao;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ConfigType;
import com.elneza.wp.common.core.enums.shutdown.Criticality;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.event.OriginalConfigRecoverEvent;
import com.elneza.wp.service.AssetOriginalConfigService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.ClusterHelper;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.AutoStartDefaults;
import com.vmware.vim25.ClusterDasConfigInfo;
import com.vmware.vim25.ClusterDrsConfigInfo;
import com.vmware.vim25.DrsBehavior;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class VirtualMachineActionExecutor {
    /**
     * Only instance methods use this field. The static error handlers and powerOffVm cannot reach
     * instance fields, so they look the bean up through SpringUtil.getBean instead.
     */
    private final ShutdownLogManager shutdownLogManager;
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    private final AssetOriginalConfigService iAssetOriginalConfigService;

    /**
     * 虚拟机迁移到指定的主机
     *
     * @param receiveHostAsset 指定主机
     * @param receiveHost      指定主机
     */
    public void migrateVms(ServiceInstance serviceInstance, List<VirtualMachine> vms, List<AssetRemoteDeviceDao> vmAssets, AssetRemoteDeviceDao receiveHostAsset,
                           HostSystem receiveHost, ShutdownDo shutdownDo, int timeout) {
        // One future per matched VM. Every future ends in a handle stage that turns an error into
        // a null result, so the allOf join below waits for all of them and does not rethrow their
        // failures.
        List<CompletableFuture<Void>> completableFutures = new ArrayList<>();
        for (VirtualMachine vm : vms) {
            log.info("开始迁移虚拟机vm={}到主机host={}", vm.getName(), receiveHostAsset.getName());
            // VMs are paired with asset records by vSphere managed object id (getMOR().val equals
            // morId); a VM with no record is only logged and is neither migrated nor shut down.
            final AssetRemoteDeviceDao assetRemoteDeviceDao = ListUtil.findFirst(vmAssets,
                    dao -> Objects.equals(vm.getMOR().val, dao.getMorId()));
            if (assetRemoteDeviceDao != null) {
                // supplyAsync with no executor runs on the common ForkJoinPool. The timeout covers
                // migrateVm and also the shutdown fallback in handleMigrateResult, because
                // orTimeout comes after thenAccept. orTimeout only completes the future
                // exceptionally; the task already running keeps going, so its own log records may
                // still appear after the timeout record.
                final CompletableFuture<Void> future =
                        CompletableFuture
                                .supplyAsync(() -> migrateVm(assetRemoteDeviceDao, vm, receiveHostAsset, receiveHost,
                                        serviceInstance, shutdownDo))
                                .thenAccept(
                                        flag -> handleMigrateResult(flag, assetRemoteDeviceDao, vm, shutdownDo))
                                .orTimeout(timeout,
                                        TimeUnit.SECONDS)
                                .handle(handleMigrateError(vm, assetRemoteDeviceDao, shutdownDo));
                completableFutures.add(future);
            } else {
                log.info("No matching AssetRemoteDevice found for VM({}): ", vm.getMOR().val);
            }
        }
        // 等待所有线程执行完成,各自执行各自的错误处理

        log.info("CompletableFuture.allOf() 等待迁移结果");
        // Blocks the calling thread until every VM's pipeline has finished, succeeded or timed
        // out; with an empty VM list it returns at once.
        CompletableFuture.allOf(completableFutures.toArray(new CompletableFuture[0])).join();
        log.info("CompletableFuture.allOf() 得到迁移结果");
    }

    /**
     * 关闭虚拟机,并等待结果
     */
    public void shutdownVms(List<VirtualMachine> vms, List<AssetRemoteDeviceDao> vmAssets,
                            ShutdownDo parentAction, int timeout) {
        // Same fan-out as migrateVms: one future per VM with a matching morId, each limited to
        // timeout seconds, then a single join over all of them.
        List<CompletableFuture<Void>> completableFutures = new ArrayList<>();
        for (VirtualMachine vm : vms) {
            log.info("开始关闭虚拟机vm={}", vm.getName());
            final AssetRemoteDeviceDao assetRemoteDeviceDao = ListUtil.findFirst(vmAssets,
                    dao -> Objects.equals(vm.getMOR().val, dao.getMorId()));
            if (assetRemoteDeviceDao != null) {
                final CompletableFuture<Void> future =
                        CompletableFuture
                                .supplyAsync(() -> shutdownVm(vm, assetRemoteDeviceDao, parentAction))
                                .thenAccept((shutdownResult) -> {
                                    // Runs whatever shutdownVm returned. For an already
                                    // powered-off VM the loop exits on its first check; if both
                                    // shutdown and power-off failed it keeps polling until
                                    // orTimeout fires.
                                    waitForPoweredOff(vm);
                                }).orTimeout(timeout,
                                        TimeUnit.SECONDS)
                                .handle(handleShutdownError(vm, assetRemoteDeviceDao, parentAction));
                completableFutures.add(future);
            } else {
                log.info("No matching AssetRemoteDeviceDao found for VM({}): ", vm.getMOR().val);
            }
        }
        log.info("CompletableFuture.allOf() 等待关闭结果");
        // 等待所有线程执行完成,各自执行各自的错误处理
        CompletableFuture.allOf(completableFutures.toArray(new CompletableFuture[0])).join();
    }

    /**
     * 关闭虚拟机出现异常处理方法
     */
    private static BiFunction<Void, Throwable, Void> handleShutdownError(VirtualMachine vm, AssetRemoteDeviceDao assetVm, ShutdownDo shutdownDo) {
        // Only a TimeoutException from orTimeout leads to a record and a power-off. Any other
        // error is logged and left as is. Either way the stage completes with null, so allOf still
        // finishes.
        return (res, err) -> {
            if (err != null) {
                if (err instanceof TimeoutException) {
                    log.error("虚拟机({})关机执行超时", assetVm.getName());
                    // Each task copies the shared ShutdownDo before setting its state, so parallel
                    // tasks never overwrite each other's state on the caller's object.
                    ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
                    if (Objects.nonNull(sd)) {
                        sd.setState("shutdown");
                        String remark = "";
                        // The timeout record's remark is "clusterShutdown;" followed by the
                        // SHUTDOWN_EXE_TIME_OUT code, or just "clusterShutdown" when that code is
                        // blank.
                        if (StringUtil.isNotBlank(ResultCode.SHUTDOWN_EXE_TIME_OUT.getCode())) {
                            remark = "clusterShutdown" + ";" + ResultCode.SHUTDOWN_EXE_TIME_OUT.getCode();
                        } else {
                            remark = "clusterShutdown";
                        }

                        SpringUtil.getBean(ShutdownLogManager.class).saveLog(assetVm, sd, "false", 0, remark, null);
                    }
                    // After a shutdown timeout the VM is powered off directly, and powerOffVm
                    // writes a second record with state "powerOff".
                    powerOffVm(vm, assetVm, shutdownDo);
                } else {
                    log.error("关闭虚拟机({})线程发生异常:{}", assetVm.getName(), err.getMessage());

                }
                // Swallowing the error here is what keeps the later allOf().join() from throwing.
                return null;
            }
            return res;// 没有异常,将原结果返回
        };
    }

    /**
     * 迁移虚拟机异常处理方法
     */
    private static BiFunction<Void, Throwable, Void> handleMigrateError(VirtualMachine vm,
                                                                        AssetRemoteDeviceDao assetVm,
                                                                        ShutdownDo shutdownDo) {
        // Unlike the shutdown handler, every error path ends in handleMigrateException, which
        // powers the VM off. A timeout additionally writes a "migrate" record with result "false"
        // before that.
        return (res, err) -> {
            if (err != null) {
                if (err instanceof TimeoutException) {
                    log.error("虚拟机({})迁移超时.", assetVm.getName());
                    ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
                    sd.setState("migrate");

                    String remark = "";
                    if (StringUtil.isNotBlank(ResultCode.SHUTDOWN_EXE_TIME_OUT.getCode())) {
                        remark = "clusterShutdown" + ";" + ResultCode.SHUTDOWN_EXE_TIME_OUT.getCode();
                    } else {
                        remark = "clusterShutdown";
                    }
                    SpringUtil.getBean(ShutdownLogManager.class).saveLog(assetVm, sd, "false", 0, remark, null);

                } else {
                    log.error("迁移虚拟机({})线程发生异常:{}", assetVm.getName(), err.getMessage());
                }
                // A timeout can fire while the fallback shutdownVm in handleMigrateResult is still
                // running, so a power-off can follow a guest shutdown for the same VM.
                handleMigrateException(assetVm, vm, shutdownDo);
                return null;
            }
            return res;//没有异常,将原结果返回
        };
    }

    /**
     * 关闭虚拟机
     */
    private boolean shutdownVm(VirtualMachine vm, AssetRemoteDeviceDao vmAsset, ShutdownDo shutdownDo) {
        // An already powered-off VM returns false with no log record. In the migrate fallback that
        // false leads to no further power action.
        String powerState = vm.getRuntime().getPowerState().name();
        // Compares enum names; states other than poweredOff, such as suspended, still go through
        // the shutdown path.
        if (powerState.equals(VirtualMachinePowerState.poweredOff.name())) {//已关闭的虚拟机,不需要关闭
            log.info(vmAsset.getName() + " is " + powerState + ",不需要关闭");
            return false;
        }

        // The helper returns "true" on success, "false" on a plain failure, and any other string
        // is treated as a failure whose text becomes the remark.
        String shutdownRes = VirtualMachineHelper.shutdown(vm);
        String remark = "";
        // result is true whenever the reply is not "true". Example: reply "task error" gives
        // remark "task error" and shutdownRes "false", and the record's remark becomes
        // "clusterShutdown;task error".
        final boolean result = ObjectUtil.notEqual("true", shutdownRes);
        if (result) {
            if (ObjectUtil.notEqual("false", shutdownRes)) {
                remark = shutdownRes;
                log.info("虚拟机vm={} 关机shutdown失败,原因:{}", vmAsset.getName(), remark);
            } else {
                log.info("虚拟机vm={} 关机shutdown失败", vmAsset.getName());
            }
            shutdownRes = "false";
        } else {
            log.info("虚拟机vm={} 关机shutdown成功", vmAsset.getName());
        }
        // The shutdown record is written before any power-off, so a failed guest shutdown leaves
        // two records: "shutdown"/false, then "powerOff" with its own result.
        ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState("shutdown");
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }
            shutdownLogManager.saveLog(vmAsset, sd, shutdownRes, 0, remark, null);
        }
        // Falls back to a hard power-off; the method's boolean then reflects the power-off result
        // rather than the guest shutdown.
        if (Objects.equals(shutdownRes, "false")) {
            shutdownRes = powerOffVm(vm, vmAsset, shutdownDo);
        }
        // Returns true only when either the guest shutdown or the fallback power-off reported
        // "true".
        return ObjectUtil.equal("true", shutdownRes);
    }

    /**
     * 虚拟机断电powerOff,并记录结果
     */
    private static String powerOffVm(VirtualMachine vm, AssetRemoteDeviceDao vmAsset,
                                     ShutdownDo shutdownDo) {

        // res starts as "true" and is only changed to "false"; the raw helper reply or exception
        // text goes into the remark.
        String remark = "", res = "true";
        String powerOffRes = "";
        try {
            powerOffRes = VirtualMachineHelper.powerOff(vm);
        } catch (Exception e) {
            // An exception's message is handled like a failure reply. A null message gives remark
            // null, which isNotBlank rejects, so the remark falls back to "clusterShutdown".
            powerOffRes = e.getMessage();
        }

        final boolean r = ObjectUtil.notEqual("true", powerOffRes);
        if (r) {
            if (ObjectUtil.notEqual("false", powerOffRes)) {
                remark = powerOffRes;
            }
            res = "false";
        }
        // Static, so the record is saved through the bean from SpringUtil; the copied ShutdownDo
        // gets state "powerOff".
        ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState("powerOff");
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }
            SpringUtil.getBean(ShutdownLogManager.class).saveLog(vmAsset, sd, res, 0, remark, null);
        }
        // Returns the string "true" or "false", which shutdownVm compares against "true" to
        // produce its boolean.
        return res;
    }

    /**
     * 判断虚拟机是否还是poweredOn
     */
    private boolean isPoweredOn(VirtualMachine vm) {
        try {
            // Any failure reading the runtime counts as not powered on, which ends the wait loop
            // in waitForPoweredOff.
            return vm.getRuntime().getPowerState().name().equals(VirtualMachinePowerState.poweredOn.name());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 等待虚拟机状态变成poweredOff
     */
    private void waitForPoweredOff(VirtualMachine vm) {
        // Re-reads the power state with no pause between reads. The loop ends once the state is
        // anything other than poweredOn, or a read throws.
        while (isPoweredOn(vm)) {
            log.info("VM={}当前状态=poweredOn，等到变成poweredOff...", vm.getName());
        }
        log.debug("VM={}当前状态已变成poweredOff...", vm.getName());
    }

    /**
     * 迁移虚拟机执行方法
     * @param willMigrateVmAsset 虚拟机asset VmDao
     * @param willMigrateVm      虚拟机vm对象
     * @param receiveHostAsset   主机asset
     * @param receiveHost        主机对象
     * @param serviceInstance    vCenterServiceInstance对象
     */
    private boolean migrateVm(AssetRemoteDeviceDao willMigrateVmAsset, VirtualMachine willMigrateVm,
                              AssetRemoteDeviceDao receiveHostAsset, HostSystem receiveHost,
                              ServiceInstance serviceInstance,
                              ShutdownDo shutdownDo) {
        // A reply other than "true" or "false" is carried into the remark as the failure reason,
        // as in shutdownVm.
        final String migrateRes =
                VirtualMachineHelper.migrate(serviceInstance, willMigrateVm, receiveHost, true);
        String remark = "";
        String res = "";
        if (migrateRes.equals("true")) {
            res = migrateRes;
            // On success the record's remark is "clusterShutdown;vm=<vm name>>>>host=<asset host
            // name>".
            remark = "vm=" + willMigrateVm.getName() + ">>>host=" + receiveHostAsset.getName();
            log.info("虚拟机={} 迁移到主机={} API调用成功", willMigrateVm.getName(), receiveHost.getName());

            // After a successful call, managedBy for the VM's asset row is set to the receiving
            // host's name and timekey to now, so filters that pair VMs with hosts by managedBy see
            // the new placement.
            final UpdateWrapper<AssetRemoteDeviceDao> updateWrapper = Wrappers.update();
            updateWrapper.lambda().set(AssetRemoteDeviceDao::getManagedBy,
                            receiveHost.getName())
                    .set(AssetRemoteDeviceDao::getTimekey, System.currentTimeMillis())
                    .eq(AssetRemoteDeviceDao::getId, willMigrateVmAsset.getId());
            iAssetRemoteDeviceService.update(updateWrapper);
        } else {
            res = "false";
            if ("false".equals(migrateRes)) {
                log.info("虚拟机={} 迁移到主机={} API调用失败", willMigrateVm.getName(), receiveHost.getName());
            } else {
                remark = migrateRes;
                log.info("虚拟机={} 迁移到主机={} API调用失败,原因:{}", willMigrateVm.getName(), receiveHost.getName(), remark);
            }
        }
        // Every attempt is recorded with state "migrate", whether it succeeded or failed.
        ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState("migrate");
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }
            shutdownLogManager.saveLog(willMigrateVmAsset, sd, res, 0, remark, null);
        }

        // Only a "true" reply counts as success; handleMigrateResult receives this boolean.
        return ObjectUtil.equal("true", res);
    }

    /**
     * 迁移虚拟机结果
     */
    private void handleMigrateResult(boolean migrateRes, AssetRemoteDeviceDao vmAsset, VirtualMachine vm, ShutdownDo shutdownDo) {
        // Runs inside the timed future chain. On failure it tries shutdownVm, which itself falls
        // back to power-off, and it waits for poweredOff only when that reports success.
        if (migrateRes) {//迁移成功
            log.info("迁移虚拟机vm={} 成功", vmAsset.getName());
        } else {//迁移失败,尝试关闭
            log.info("迁移虚拟机vm={} 失败,尝试shutdown...", vmAsset.getName());
            // false here means the guest shutdown and its fallback power-off both failed, or the
            // VM was already off. The next branch then only logs it.
            final boolean result = shutdownVm(vm, vmAsset, shutdownDo);
            if (result) {//shutdown成功,等待poweredOff
                waitForPoweredOff(vm);
            } else {
                log.info("迁移虚拟机vm={} 失败之后shutdown及断电均未成功或虚拟机已关闭.", vmAsset.getName());
            }
        }
    }

    /**
     * 迁移虚拟机出现异常
     */
    private static void handleMigrateException(AssetRemoteDeviceDao vmAsset, VirtualMachine vm,
                                               ShutdownDo shutdownDo) {
        // Called from the error handler for timeouts and for every other error in the migration
        // chain, so any such error ends in a power-off attempt.
        log.info("迁移虚拟机vm={}发生异常,直接断电powerOff.", vmAsset.getName());
        powerOffVm(vm, vmAsset, shutdownDo);
    }

    public void configureHostAutoStart(List<AssetRemoteDeviceDao> allResourcesByVcenter, List<HostSystem> hostSystems,
                                       AssetRemoteDeviceDao vCenterHostAsset, ShutdownDo shutdownDo,
                                       ShutdownActionDao actionDao) {
        // Only assets of type Hypervisor are walked, and nothing happens unless the action's
        // isAutoStartUncriticalVms flag is true.
        final List<AssetRemoteDeviceDao> daos = ListUtil.filter(allResourcesByVcenter,
                (vm) -> Objects.equals(vm.getShutdownType(),
                        ShutdownType.Hypervisor.getValue()));
        // A null flag counts as false.
        final boolean isAutoStartUncriticalVm =
                Objects.nonNull(actionDao.getIsAutoStartUncriticalVms()) && actionDao.getIsAutoStartUncriticalVms();
        if (isAutoStartUncriticalVm) {
            for (AssetRemoteDeviceDao dao : daos) {
                // The host whose asset id equals vCenterHostAsset is skipped below, so
                // setHostAutoStart is only ever called from here with isCriticalHost false.
                boolean isCriticalHypervisor = dao.getId().equals(vCenterHostAsset.getId());
                // Picks VM assets whose managedBy equals this hypervisor's name and whose
                // criticality is blank or UNCRITICAL; a blank criticality counts as uncritical.
                final List<AssetRemoteDeviceDao> vmAssets = ListUtil.filter(allResourcesByVcenter, vm -> ObjectUtil.equal(vm.getManagedBy(), dao.getName())
                        && Objects.equals(vm.getShutdownType(), ShutdownType.VM.getValue())
                        && (StringUtil.isBlank(vm.getCriticality()) || Objects.equals(vm.getCriticality(),
                        Criticality.UNCRITICAL.getValue())));
                final List<String> vmMorIds =
                        ListUtil.map(vmAssets, AssetRemoteDeviceDao::getMorId);

                if (CollectionUtils2.isNotEmpty(vmMorIds)) {
                    // Live VMs are found by matching morIds against the VMs the helper lists for
                    // this host; hosts with no such VM assets are skipped before any vCenter
                    // lookup.
                    final HostSystem hostSystem =
                            ListUtil.findFirst(hostSystems, (h) -> Objects.equals(h.getMOR().val, dao.getMorId()));
                    final List<VirtualMachine> virtualMachines =
                            ListUtil.filter(VirtualMachineHelper.getVirtualMachineList(hostSystem), vm -> vmMorIds.contains(vm.getMOR().val));
                    //下面开始给虚拟机设置autostart
                    if (!isCriticalHypervisor) {//非vCenter所在主机
                        // "SetAutoStart" becomes the record state and
                        // "HostSetUnCriticalVmAutoStart" the start of its remark.
                        setHostAutoStart(virtualMachines, hostSystem, shutdownDo, "SetAutoStart", dao,
                                "HostSetUnCriticalVmAutoStart", isAutoStartUncriticalVm,
                                isCriticalHypervisor);
                    }
                }

            }
        }
    }

    /**
     * 主机开机自动启动autoStart
     * @param vms 需要开机自启动的虚拟机
     * @param willSetHost 主机
     * @param hypervisor 主机asset
     */
    public void setHostAutoStart(List<VirtualMachine> vms, HostSystem willSetHost, ShutdownDo shutdownDo,
                                 String state, AssetRemoteDeviceDao hypervisor,
                                 String initRemark, boolean isAutoStartUncriticalVm, boolean isCriticalHost) {

        // Reads the host's current AutoStartDefaults and serialises it before any change, so
        // originalConfig holds the state to restore later.
        AutoStartDefaults willSetAutoStartDefaults = HostSystemHelper.getAutoStartDefaults(willSetHost);
        final String originalConfig = JSONUtil.toJsonStr(willSetAutoStartDefaults);

        // Decision table. Already enabled on a non-critical host: no change (null). Already
        // enabled on a critical host: stopAction set to "shutdown", or null if it already was.
        // Disabled: enabled set true, and on a critical host stopAction also set to "shutdown".
        if (willSetAutoStartDefaults.getEnabled()) {//已经是开启
            if (isCriticalHost) {
                if (!"shutdown".equals(willSetAutoStartDefaults.getStopAction())) {
                    willSetAutoStartDefaults.setStopAction("shutdown");
                } else {
                    willSetAutoStartDefaults = null;
                }
            } else {
                willSetAutoStartDefaults = null;
            }
        } else {
            if (isCriticalHost) {
                willSetAutoStartDefaults.setStopAction("shutdown");
            }
            willSetAutoStartDefaults.setEnabled(true);
        }
        // wpSetConfig is the JSON of what will be written. Recovery compares it to the live config
        // to tell whether anything else changed the host in the meantime.
        final String wpSetConfig = JSONUtil.toJsonStr(willSetAutoStartDefaults);

        String setRes = "";
        // On a critical host, vms go in the first list. When the flag is set, every other VM on
        // the host whose name is not among vms goes in the second list.
        if (isCriticalHost) {
            List<VirtualMachine> helperVcenterVms = VirtualMachineHelper.getVirtualMachineList(willSetHost);

            final List<String> autoStartVmIds = ListUtil.map(vms, ManagedEntity::getName);
            List<VirtualMachine> autoStartUncriticalVms = new ArrayList<>();

            if (isAutoStartUncriticalVm) {
                autoStartUncriticalVms = ListUtil.filter(helperVcenterVms, (vm) -> !autoStartVmIds.contains(vm.getName()));
            }
            setRes = HostSystemHelper.doAutoStartStopVm(vms, autoStartUncriticalVms, 1, willSetHost,
                    willSetAutoStartDefaults);

        } else {
            // On a non-critical host no first list is given and the selected VMs go in the second
            // list.
            setRes = HostSystemHelper.doAutoStartStopVm(null, vms, 1, willSetHost, willSetAutoStartDefaults);
        }

        // A recovery record is stored only when the call reported "true" and the defaults were
        // actually changed; with null defaults there is nothing to restore.
        if ("true".equals(setRes)) {
            if (Objects.nonNull(willSetAutoStartDefaults)) {
                //设置autoStart成功
                final AssetOriginalConfigDao assetOriginalConfigDao = new AssetOriginalConfigDao();
                assetOriginalConfigDao.setShutdownId(hypervisor.getId());
                assetOriginalConfigDao.setShutdownType(hypervisor.getShutdownType());
                assetOriginalConfigDao.setConfigType(ConfigType.AUTO_START_CONFIG.getValue());
                assetOriginalConfigDao.setOriginalConfig(originalConfig);
                assetOriginalConfigDao.setWpSetConfig(wpSetConfig);
                final int row = iAssetOriginalConfigService.saveOrUpdateConfig(assetOriginalConfigDao);
                log.info("主机={}的autoStart配置变更已保存，row={}", hypervisor.getName(), row);
            }
        }
        log.info("主机={}的autoStartStopHost result={}", hypervisor.getName(), setRes);
        String remark = initRemark;
        String res = setRes;
        // Failure text is appended to the initial remark. Example: reply "denied" gives remark
        // "HostSetUnCriticalVmAutoStart,denied" and result "false", logged as
        // "clusterShutdown;HostSetUnCriticalVmAutoStart,denied".
        final boolean result = ObjectUtil.notEqual(setRes, "true");
        if (result) {
            if (ObjectUtil.notEqual(setRes, "false")) {
                remark = remark + "," + setRes;
            }
            res = "false";
        }
        final ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState(state);
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }

            shutdownLogManager.saveLog(hypervisor, sd, res, 0, remark, null);
        }
    }

    public void changeDrsToManual(AssetRemoteDeviceDao clusterDao, ClusterComputeResource cluster, ShutdownDo shutdownDo) {

        // A null DRS config ends the method without any record.
        ClusterDrsConfigInfo ccDrsInfo = ClusterHelper.getDrsConfig(cluster);
        if (Objects.isNull(ccDrsInfo)) {
            log.info("drs配置为空");
            return;
        }
        // Skips only when DRS is enabled and already manual. A disabled DRS still goes on, and
        // only its default behaviour is changed to manual; enabled is left as it was.
        if (ccDrsInfo.enabled && DrsBehavior.manual.name().equals(ccDrsInfo.getDefaultVmBehavior().name())) {
            log.info("drs配置已经是手动并且已启用，不用修改");
            return;
        }

        // The JSON is captured before setDefaultVmBehavior mutates the same object, so
        // originalConfig and wpSetConfig differ only in the behaviour field.
        final String originalConfig = JSONUtil.toJsonStr(ccDrsInfo);
        log.info("current drs config = {}", JSONUtil.toJsonStr(ccDrsInfo));
        ccDrsInfo.setDefaultVmBehavior(DrsBehavior.manual);
        final String wpSetConfig = JSONUtil.toJsonStr(ccDrsInfo);
        final String result = ClusterHelper.changeDrs(cluster, ccDrsInfo);

        String remark = "";
        String res = result;

        // On success the config pair is saved under the cluster id with type DRS. recoverDrsConfig
        // later restores originalConfig only if the live config still equals wpSetConfig.
        if (result.equals("true")) {

            final AssetOriginalConfigDao assetOriginalConfigDao = new AssetOriginalConfigDao();
            assetOriginalConfigDao.setShutdownId(clusterDao.getId());
            assetOriginalConfigDao.setShutdownType(clusterDao.getShutdownType());
            assetOriginalConfigDao.setConfigType(ConfigType.DRS.getValue());
            assetOriginalConfigDao.setOriginalConfig(originalConfig);
            assetOriginalConfigDao.setWpSetConfig(wpSetConfig);
            final int row = iAssetOriginalConfigService.saveOrUpdateConfig(assetOriginalConfigDao);
            log.info("drs配置变更已保存，row={}", row);
        } else {
            log.info("changeDrsToManual failed, result = {}", result);

            // A reply other than "true" or "false" is kept as the record's remark; the stored
            // result is always normalised to "false".
            if (!"false".equals(result)) {
                remark = result;
            }
            res = "false";
        }
        ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState("changeDrsToManual");
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }
            shutdownLogManager.saveLog(clusterDao, sd, res, 0, remark, null);
        }
        log.info("changeDrsToManual result={},remarks={}", res, remark);
    }

    public void disableHa(AssetRemoteDeviceDao clusterDao, ClusterComputeResource cluster, ShutdownDo shutdownDo) {
        // Acts only when HA is currently enabled; a null config or disabled HA ends without any
        // record.
        ClusterDasConfigInfo ccDasInfo = ClusterHelper.getDasConfig(cluster);
        if (Objects.isNull(ccDasInfo)) {
            log.info("cluster ha 配置为空");
            return;
        }
        if (ccDasInfo.getEnabled()) {
            // The JSON is taken before enabled is cleared on the same object; the stored pair then
            // differs only in that flag.
            final String originalConfig = JSONUtil.toJsonStr(ccDasInfo);
            ccDasInfo.setEnabled(false);
            final String wpSetConfig = JSONUtil.toJsonStr(ccDasInfo);
            final String result = ClusterHelper.setDasConfig(cluster, ccDasInfo);
            String remark = "";
            String res = result;
            // On success the pair is saved with type DAS for recoverHaConfig.
            if (result.equals("true")) {

                final AssetOriginalConfigDao assetOriginalConfigDao = new AssetOriginalConfigDao();
                assetOriginalConfigDao.setShutdownId(clusterDao.getId());
                assetOriginalConfigDao.setShutdownType(clusterDao.getShutdownType());
                assetOriginalConfigDao.setConfigType(ConfigType.DAS.getValue());
                assetOriginalConfigDao.setOriginalConfig(originalConfig);
                assetOriginalConfigDao.setWpSetConfig(wpSetConfig);
                final int row = iAssetOriginalConfigService.saveOrUpdateConfig(assetOriginalConfigDao);
                log.info("ha配置变更已保存，row={}", row);
            } else {
                log.info("disableHA failed, result = {}", result);

                if (!"false".equals(result)) {
                    remark = result;
                }
                res = "false";
            }
            // Both outcomes are recorded with state "disableHA".
            ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
            sd.setState("disableHA");
            if (StringUtil.isNotBlank(remark)) {
                remark = "clusterShutdown" + ";" + remark;
            } else {
                remark = "clusterShutdown";
            }
            shutdownLogManager.saveLog(clusterDao, sd, res, 0, remark, null);
            log.info("disableHA result={},remarks={}", res, remark);

        } else {
            log.info("HA already is disable");
        }
    }

    /*恢复originalConfig(1.DRS/2.HA/3.主机AutoStart)*/
    @EventListener
    public void handleOriginalConfigRecoverEvent(OriginalConfigRecoverEvent event) {

        // Needs a device, at least one stored config and a reachable vCenter; if any of these is
        // missing the event is dropped and nothing is retried from here.
        AssetRemoteDeviceDao assetRemoteDeviceDao = event.getAssetRemoteDeviceDao();
        if (Objects.isNull(assetRemoteDeviceDao)) {
            return;
        }
        List<AssetOriginalConfigDao> assetOriginalConfigDaos = event.getOriginalConfigDaos();
        if (CollectionUtils2.isEmpty(assetOriginalConfigDaos)) {
            return;
        }
        AssetRemoteDeviceDao vCenterRootDevice = event.getRootInfo();
        ServiceInstance serviceInstance = null;
        try {
            // Connects with the root device's address and credentials; a connection failure is
            // only logged.
            serviceInstance = ServiceInstanceHelper
                    .checkServiceInstance(vCenterRootDevice.getIp(), vCenterRootDevice.getUsername(),
                                    vCenterRootDevice.getPassword(), true);

        } catch (Exception exception) {
            log.error("vCenter connected failed:{}", exception.getMessage());
            return;
        }
        // The device's shutdownType picks the path: a Hypervisor restores its AutoStart setting,
        // and a Cluster restores HA and then DRS, only when the cluster is found by name.
        if (ShutdownType.Hypervisor.getValue().equals(assetRemoteDeviceDao.getShutdownType())) {
            HostSystem hostSystem = HostSystemHelper.getHost(serviceInstance, assetRemoteDeviceDao.getIp());
            recoverAutoStartConfig(assetRemoteDeviceDao, hostSystem, assetOriginalConfigDaos);
        }
        if (ShutdownType.Cluster.getValue().equals(assetRemoteDeviceDao.getShutdownType())) {
            ClusterComputeResource cluster = ClusterHelper.getCluster(serviceInstance, assetRemoteDeviceDao.getName());
            if (Objects.nonNull(cluster)) {
                recoverHaConfig(assetRemoteDeviceDao, cluster, assetOriginalConfigDaos);
                recoverDrsConfig(assetRemoteDeviceDao, cluster, assetOriginalConfigDaos);
            }
        }
    }

    /**
     * 恢复autoStart
     */
    private void recoverAutoStartConfig(AssetRemoteDeviceDao assetRemoteDeviceDao, HostSystem hostSystem,
                                        List<AssetOriginalConfigDao> assetOriginalConfigDaos) {
        // Used for Hypervisor devices. It needs an AUTO_START_CONFIG record whose shutdownId
        // equals the device id.
        String result = "";
        String remark = "";
        List<AssetOriginalConfigDao> autoStartConfigs = ListUtil.filter(assetOriginalConfigDaos,
                dao -> ConfigType.AUTO_START_CONFIG.getValue().equals(dao.getConfigType()));
        if (CollectionUtils2.isEmpty(autoStartConfigs)) {
            log.info("无AutoStartConfig配置可恢复");
            return;
        }
        final AssetOriginalConfigDao assetOriginalConfigDao =
                ListUtil.findFirst(autoStartConfigs,
                        dao -> ConfigType.AUTO_START_CONFIG.getValue().equals(dao.getConfigType()) &&
                                assetRemoteDeviceDao.getId().equals(dao.getShutdownId()));
        if (Objects.isNull(assetOriginalConfigDao)) {
            log.debug("主机={} AutoStartConfig assetOriginalConfigDao is null",
                    assetRemoteDeviceDao.getName());
            return;
        }
        // A retry of 0 means the budget is used up: the record is deleted with no restore and no
        // record written.
        if (Objects.equals(assetOriginalConfigDao.getRetry(), 0)) {
            final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            log.info("{}剩余可尝试恢复次数assetOriginalConfigDao.getRetry() = 0,执行删除恢复配置,row={}",
                    assetRemoteDeviceDao.getName(), row);
            return;
        }

        // Below 5 remaining retries, attempts must be at least 180000 ms (3 minutes) after
        // retryTimekey; a count of 5 or more is tried immediately.
        if (assetOriginalConfigDao.getRetry() < 5) {
            long span = System.currentTimeMillis() - assetOriginalConfigDao.getRetryTimekey();
            if (span < 1000 * 60 * 3) {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 小于 {}毫秒，不需要尝试恢复AutoStartConfig", span, 1000 * 60 * 3);
                return;
            } else {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 大于 {}毫秒，第{}次尝试恢复AutoStartConfig", span, 1000 * 60 * 3, (assetOriginalConfigDao.getRetry() - 5) + 1);

            }
        }
        try {
            log.info("{}执行recoverAutoStartConfig", assetRemoteDeviceDao.getName());

            // Restores only when the live JSON is identical to what was written at shutdown; any
            // difference means something else changed the host.
            AutoStartDefaults autoStartDefaults = HostSystemHelper.getAutoStartDefaults(hostSystem);
            final String autoStartConfig = JSONUtil.toJsonStr(autoStartDefaults);

            if (Objects.equals(autoStartConfig, assetOriginalConfigDao.getWpSetConfig())) {
                AutoStartDefaults recoverAutoStartDefaults =
                        JSONUtil.toBean(assetOriginalConfigDao.getOriginalConfig(), AutoStartDefaults.class);
                // A "true" reply deletes the record and clears the shared needRecoverConfig cache
                // flag.
                result = HostSystemHelper.setAutoStartDefaults(hostSystem, recoverAutoStartDefaults);
                if (Objects.equals(result, "true")) {
                    final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
                    log.info("{} 恢复原始配置AutoStartConfig成功，执行deleteAssetOriginalConfig={}",
                            assetRemoteDeviceDao.getName(), row);
                    CacheUtils.deleteCacheObject("needRecoverConfig");

                } else {
                    // On failure needRecoverConfig is set, one retry is used up and retryTimekey
                    // is reset to now, which starts the 3-minute wait.
                    CacheUtils.setCacheObject("needRecoverConfig", true);
                    assetOriginalConfigDao.setRetry(assetOriginalConfigDao.getRetry() - 1);
                    assetOriginalConfigDao.setRetryTimekey(System.currentTimeMillis());
                    final int row = iAssetOriginalConfigService.updateConfig(assetOriginalConfigDao);
                    log.info("{} 恢复原始配置AutoStartConfig失败，更改剩余尝试恢复次数={},row={}",
                            assetRemoteDeviceDao.getName(), assetOriginalConfigDao.getRetry() - 1, row);
                }
            } else {//配置已被修改过,不需要恢复
                // The record is dropped without restoring. result stays empty, so no recovery log is
                // written.
                iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            }

        } catch (Exception exception) {
            // An exception leaves the retry count and timestamp as they were, with its message as
            // the remark.
            result = "false";
            remark = exception.getMessage();
        }

        // A plain "false" is recorded only when the retry count is now 1. Example: at retry 2 a
        // failed restore drops it to 1 and a "false" record is written. At retry 1 a failure drops
        // it to 0 with no record, and the next event deletes the row.
        if ("false".equals(result) && assetOriginalConfigDao.getRetry() != 1) {
            return;

        }
        this.saveRecoverLog(assetRemoteDeviceDao, "RecoverHostAutoStartConfig", result, remark);
    }

    /**
     * 恢复HAconfig
     */
    private void recoverHaConfig(AssetRemoteDeviceDao clusterDao, ClusterComputeResource cluster,
                                 List<AssetOriginalConfigDao> assetOriginalConfigDaos) {
        // Same steps as the AutoStart recovery, but for the DAS record of this cluster, restoring
        // through setDasConfig.
        String result = "";
        String remark = "";
        List<AssetOriginalConfigDao> haConfigs = ListUtil.filter(assetOriginalConfigDaos,
                dao -> ConfigType.DAS.getValue().equals(dao.getConfigType()));
        if (CollectionUtils2.isEmpty(haConfigs)) {
            log.info("无HA配置可恢复");
            return;
        }
        final AssetOriginalConfigDao assetOriginalConfigDao =
                ListUtil.findFirst(haConfigs,
                        dao -> ConfigType.DAS.getValue().equals(dao.getConfigType()) &&
                                clusterDao.getId().equals(dao.getShutdownId()));
        if (Objects.isNull(assetOriginalConfigDao)) {
            log.info("Ha assetOriginalConfigDao is null");
            return;
        }
        if (Objects.equals(assetOriginalConfigDao.getRetry(), 0)) {
            final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            log.info("剩余可尝试恢复次数assetOriginalConfigDao.getRetry() = 0,执行删除恢复配置,row={}", row);
            return;
        }

        if (assetOriginalConfigDao.getRetry() < 5) {
            long span = System.currentTimeMillis() - assetOriginalConfigDao.getRetryTimekey();
            if (span < 1000 * 60 * 3) {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 小于 {}毫秒，不需要尝试恢复HA", span, 1000 * 60 * 3);
                return;
            } else {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 大于 {}毫秒，第{}次尝试恢复HA", span, 1000 * 60 * 3, (assetOriginalConfigDao.getRetry() - 5) + 1);

            }
        }
        try {
            log.info("执行recoverHa");

            ClusterDasConfigInfo ccDasInfo = ClusterHelper.getDasConfig(cluster);
            final String removeConfig = JSONUtil.toJsonStr(ccDasInfo);

            // The live HA JSON must equal the stored wpSetConfig exactly before originalConfig is
            // written back.
            if (Objects.equals(removeConfig, assetOriginalConfigDao.getWpSetConfig())) {
                ClusterDasConfigInfo clusterDasConfigInfo =
                        JSONUtil.toBean(assetOriginalConfigDao.getOriginalConfig(), ClusterDasConfigInfo.class);
                result = ClusterHelper.setDasConfig(cluster, clusterDasConfigInfo);
                if (Objects.equals(result, "true")) {
                    final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
                    log.info("恢复原始配置HA成功，执行deleteAssetOriginalConfig={}", row);
                    CacheUtils.deleteCacheObject("needRecoverConfig");

                } else {
                    CacheUtils.setCacheObject("needRecoverConfig", true);
                    assetOriginalConfigDao.setRetry(assetOriginalConfigDao.getRetry() - 1);
                    assetOriginalConfigDao.setRetryTimekey(System.currentTimeMillis());
                    final int row = iAssetOriginalConfigService.updateConfig(assetOriginalConfigDao);
                    log.info("恢复原始配置HA失败，更改剩余尝试恢复次数={},row={}",
                            assetOriginalConfigDao.getRetry() - 1, row);
                }
            } else {//配置已被修改过,不需要恢复
                // A changed HA config is treated as intentional: the record is dropped and, with
                // result still empty, nothing is logged.
                iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            }

        } catch (Exception exception) {
            result = "false";
            remark = exception.getMessage();
        }

        // As in the AutoStart recovery, a plain "false" is recorded only when the retry count has
        // reached 1.
        if ("false".equals(result) && assetOriginalConfigDao.getRetry() != 1) {
            return;

        }
        this.saveRecoverLog(clusterDao, "RecoverHaConfig", result, remark);
    }

    /**
     * Same steps again for the DRS record, writing originalConfig back with setDrs; it runs after
     * HA recovery for the same event.
     */
    private void recoverDrsConfig(AssetRemoteDeviceDao clusterDao, ClusterComputeResource cluster,
                                  List<AssetOriginalConfigDao> assetOriginalConfigDaos) {
        String result = "";
        String remark = "";
        List<AssetOriginalConfigDao> drsConfigs = ListUtil.filter(assetOriginalConfigDaos,
                dao -> ConfigType.DRS.getValue().equals(dao.getConfigType()));
        if (CollectionUtils2.isEmpty(drsConfigs)) {
            log.info("无DRS配置可恢复");
            return;
        }
        final AssetOriginalConfigDao assetOriginalConfigDao =
                ListUtil.findFirst(drsConfigs,
                        dao -> ConfigType.DRS.getValue().equals(dao.getConfigType()) &&
                                clusterDao.getId().equals(dao.getShutdownId()));
        if (Objects.isNull(assetOriginalConfigDao)) {
            log.info("drs assetOriginalConfigDao is null");
            return;
        }
        if (Objects.equals(assetOriginalConfigDao.getRetry(), 0)) {
            final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            log.info("剩余可尝试恢复次数assetOriginalConfigDao.getRetry() = 0,执行删除恢复配置,row={}", row);
            return;
        }

        if (assetOriginalConfigDao.getRetry() < 5) {
            long span = System.currentTimeMillis() - assetOriginalConfigDao.getRetryTimekey();
            if (span < 1000 * 60 * 3) {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 小于 {}毫秒，不需要尝试恢复Drs", span, 1000 * 60 * 3);
                return;
            } else {
                log.info("assetOriginalConfigDao retry span = {} 毫秒 大于 {}毫秒，第{}次尝试恢复Drs", span, 1000 * 60 * 3, (assetOriginalConfigDao.getRetry() - 5) + 1);

            }
        }
        try {
            log.info("执行recoverDrs");
            ClusterDrsConfigInfo ccDrsInfo = ClusterHelper.getDrsConfig(cluster);
            final String removeConfig = JSONUtil.toJsonStr(ccDrsInfo);

            // Only restores when the live DRS JSON still equals the stored wpSetConfig.
            if (Objects.equals(removeConfig, assetOriginalConfigDao.getWpSetConfig())) {
                ClusterDrsConfigInfo clusterDrsConfigInfo =
                        JSONUtil.toBean(assetOriginalConfigDao.getOriginalConfig(), ClusterDrsConfigInfo.class);
                result = ClusterHelper.setDrs(cluster, clusterDrsConfigInfo);
                if (Objects.equals(result, "true")) {
                    final int row = iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
                    log.info("恢复原始配置Drs成功，执行deleteAssetOriginalConfig={}", row);
                    CacheUtils.deleteCacheObject("needRecoverConfig");

                } else {
                    CacheUtils.setCacheObject("needRecoverConfig", true);
                    assetOriginalConfigDao.setRetry(assetOriginalConfigDao.getRetry() - 1);
                    assetOriginalConfigDao.setRetryTimekey(System.currentTimeMillis());
                    final int row = iAssetOriginalConfigService.updateConfig(assetOriginalConfigDao);
                    log.info("恢复原始配置Drs失败，更改剩余尝试恢复次数={},row={}",
                            assetOriginalConfigDao.getRetry() - 1, row);
                }
            } else {//配置已被修改过,不需要恢复
                iAssetOriginalConfigService.deleteConfig(assetOriginalConfigDao);
            }

        } catch (Exception exception) {
            result = "false";
            remark = exception.getMessage();
        }

        // Non-"false" failure text and "true" are always recorded; a plain "false" only when the
        // retry count is 1.
        if ("false".equals(result) && assetOriginalConfigDao.getRetry() != 1) {
            return;

        }
        this.saveRecoverLog(clusterDao, "RecoverDrsConfig", result, remark);
    }

    /**
     * Builds a fresh ShutdownDo from the device with reason "AC_OK" and type "event", not a copy
     * of a shutdown action.
     */
    private void saveRecoverLog(AssetRemoteDeviceDao clusterDao, String state, String res, String remark) {
        ShutdownDo sd = new ShutdownDo();
        sd.setShutdownId(clusterDao.getId());
        sd.setShutdownType(clusterDao.getShutdownType());
        sd.setHostname(clusterDao.getHostname());
        sd.setPowerSourceId(clusterDao.getPowerSourceId());
        sd.setPowerSourceOutlet(clusterDao.getPowerSourceOutlet());
        sd.setState(state);
        sd.setReason("AC_OK");
        sd.setType("event");
        // A blank result, as when the stored config no longer matched, writes nothing.
        if (StringUtil.isNotBlank(res)) {
            // Any reply other than "true" or "false" replaces the remark and is stored as "false".
            // Example: "timeout" gives result "false" and remark "timeout".
            if (ObjectUtil.notEqual(res, "true")) {
                if (ObjectUtil.notEqual("false", res)) {
                    remark = res;
                }
                res = "false";
            }
            shutdownLogManager.saveLog(clusterDao, sd, res, 0, remark, null);
        }
    }
}
