/*
 * Runs hypervisor power-protection actions for a host managed through a vCenter record: exit
 * maintenance mode, enter maintenance mode, shut down, or maintenance mode then shutdown, all
 * through the vSphere API. logDelayedShutdown (real notices) and logImmediateShutdown (tests) pick
 * the action objects and one flag, and runShutdownActions connects to the vCenter, checks that the
 * host is online, skips actions already marked done, and dispatches. Shutdown paths send shutdown
 * to guest VMs, wait, force power-off any left running, and then submit the host shutdown to an
 * executor. VMs at the addresses from IpUtils.getWinpowerIpList or at the vCenter address are held
 * back and powered off alongside the host. Each step writes a result row through
 * ShutdownLogManager, and helper results are strings tested with contains("true").
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.RemoteConnectionState;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.CacheUtils;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import static cn.hutool.core.util.ObjectUtil.notEqual;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

/**
 * Hypervisor 关机保护。
 *
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class HypervisorShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    /**
     * Looks up host, vCenter and VM records, by id or by vCenter id, device type and
     * managed-object reference.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;

    /**
     * Supplies the stored protection actions configured for a host.
     */
    private final ShutdownActionService iShutdownActionService;

    /**
     * Writes one log row per action outcome; every branch below reports through it.
     */
    private final ShutdownLogManager shutdownLogManager;

    /**
     * 根据关机通知执行 Hypervisor 关机保护动作
     *
     * @param shutdownDo ShutdownDo 关机通知对象
     */
    @Override
    public void logDelayedShutdown(ShutdownDo shutdownDo) {
        // Handles a real notice. The "warning" state is ignored. "cancel" only exits maintenance
        // mode and clears done-action state. Any other state runs whichever enabled combination of
        // shutdown and maintenance actions is configured.
        log.info("HypervisorShutdownStrategyImpl:{}",JSONUtil.toJsonStr(shutdownDo));
        if (StringUtil.equalsAny(shutdownDo.getState(), "warning")) {
            log.info("shutdownDo.getState():{}",shutdownDo.getState());
            return;
        }
        // The notice's shutdownId is the host's record id; if no record exists, processing stops
        // without logging an action.
        AssetRemoteDeviceDao assetRemoteDevice = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
        if (Objects.isNull(assetRemoteDevice)) {
            log.info("Hypervisor主机不存在.");
            return;
        }

        List<ShutdownActionDao> shutdownActions = new ArrayList<>();
        // A notice that carries its own action uses only that action; otherwise the host's stored
        // action list is loaded.
        if (Objects.isNull(shutdownDo.getShutdownActionDto())) {
            //查询主机的动作列表
            shutdownActions.addAll(iShutdownActionService.getShutdownActionListByShutdownId(shutdownDo.getShutdownId(), true));
        } else {
            shutdownActions.add(BeanUtil.copyProperties(shutdownDo.getShutdownActionDto(), ShutdownActionDao.class));
        }
        if (CollectionUtils2.isEmpty(shutdownActions)) {
            log.info("Hypervisor Host 未设置关机保护动作");
            return;
        }
        // Only the first action of each kind is used. For example, a list holding SHUT_DOWN and
        // MAINTENANCE_MODE fills both holders, and a list holding only SHUT_DOWN leaves
        // maintenanceActionDao null.
        Optional<ShutdownActionDao> optionalShutDown = StreamUtils.findFirst(shutdownActions, item -> item.getActionValue().equals(ShutDownAction.SHUT_DOWN.getValue()));
        Optional<ShutdownActionDao> optionalMaintenance = StreamUtils.findFirst(shutdownActions, item -> item.getActionValue().equals(ShutDownAction.MAINTENANCE_MODE.getValue()));
        ShutdownActionDao shutdownActionDao = null;
        ShutdownActionDao maintenanceActionDao = null;
        if (optionalShutDown.isPresent()) {
            shutdownActionDao = optionalShutDown.get();
        }
        if (optionalMaintenance.isPresent()) {
            maintenanceActionDao = optionalMaintenance.get();
        }

        // Cancel checks only that a maintenance action exists and that the stored connection state
        // is connected, not whether the action is enabled. clearDoneAction runs even when nothing
        // was exited, so the next real notice can act again.
        if ("cancel".equals(shutdownDo.getState())) {
            log.info("shutdownDo.getState():{}",shutdownDo.getState());
            // The maintenance action's timeout becomes the exit timeout inside
            // exitMaintenanceMode.
            if (nonNull(maintenanceActionDao) && RemoteConnectionState.connected.name().equals(assetRemoteDevice.getConnectionState())) {
                log.info("will only do exit maintenance mode");
                //只取消维护模式
                runShutdownActions(assetRemoteDevice, maintenanceActionDao, shutdownActionDao, shutdownDo, true, false, false, false);
            }
            //清空数据
            clearDoneAction(assetRemoteDevice);
        } else {
            // The three conditions exclude each other, so at most one runs. Maintenance enabled
            // with shutdown missing or disabled gives enter-only. Shutdown enabled with
            // maintenance missing or disabled gives shutdown-only. Both enabled gives the combined
            // path. For example, maintenance status true and shutdown status false takes only this
            // branch, and if neither is enabled nothing runs.
            if (nonNull(maintenanceActionDao) && maintenanceActionDao.getActionStatus() && (isNull(shutdownActionDao) || !shutdownActionDao.getActionStatus())) {
                log.info("will only do enter maintenance mode");
                //只进入维护模式
                runShutdownActions(assetRemoteDevice, maintenanceActionDao, shutdownActionDao, shutdownDo, false, true, false, false);
            }
            // Passes the maintenance holder too, but only the shutdown flag is set, so it is not
            // used.
            if (nonNull(shutdownActionDao) && shutdownActionDao.getActionStatus() && (isNull(maintenanceActionDao) || !maintenanceActionDao.getActionStatus())) {
                log.info("will only do shutdown");
                //只关机
                runShutdownActions(assetRemoteDevice, maintenanceActionDao, shutdownActionDao, shutdownDo, false, false, true, false);
            }
            // Only here do both holders take part: the maintenance timeout bounds entry, and the
            // shutdown settings bound VM shutdown.
            if (nonNull(shutdownActionDao) && shutdownActionDao.getActionStatus() && nonNull(maintenanceActionDao) && maintenanceActionDao.getActionStatus()) {
                log.info("will do enter maintenance mode than shutdown");
                //先进入维护模式再关机
                runShutdownActions(assetRemoteDevice, maintenanceActionDao, shutdownActionDao, shutdownDo, false, false, false, true);
            }
        }
    }

    /**
     * 测试执行关机保护动作
     *
     * @param shutdownDo ShutdownDo
     */
    @Override
    public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file) {
        // A test run. Marking it as a test makes runShutdownActions throw on a missing vCenter,
        // skips the done-action record, and tags log rows with reason "test".
        shutdownDo.setIsTest(true);
        ShutdownActionDto shutdownActionDto = shutdownDo.getShutdownActionDto();
        // A test always names one explicit action; without one the request is rejected.
        if (Objects.isNull(shutdownActionDto)) {
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        }
        ShutdownActionDao shutdownActionDao = BeanUtil.copyProperties(shutdownActionDto, ShutdownActionDao.class);
        AssetRemoteDeviceDao assetRemoteDeviceDao;
        // The caller may supply the device record directly; otherwise it is loaded by shutdownId.
        if (Objects.isNull(shutdownDo.getAssetRemoteDeviceDao())) {
            assetRemoteDeviceDao = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
        }else {
            assetRemoteDeviceDao = shutdownDo.getAssetRemoteDeviceDao();
        }
        if (Objects.isNull(assetRemoteDeviceDao)) {
            throw new CustomException(ResultCode.DEVICE_NOT_EXIST);
        }
        // An action value that fromValue cannot map fails requireNonNull with a
        // NullPointerException, so the default branch is reached only by enum constants that have
        // no case here.
        ShutDownAction shutDownAction = ShutDownAction.fromValue(shutdownActionDao.getActionValue());
        // Each action is placed in the slot runShutdownActions reads for its flag: SHUT_DOWN in
        // the shutdown slot, and both maintenance kinds in the maintenance slot.
        switch (Objects.requireNonNull(shutDownAction)) {
            case SHUT_DOWN: {
                runShutdownActions(assetRemoteDeviceDao, null, shutdownActionDao, shutdownDo, false, false, true, false);
            }
            break;
            case MAINTENANCE_MODE: {
                runShutdownActions(assetRemoteDeviceDao, shutdownActionDao, null, shutdownDo, false, true, false, false);
            }
            break;
            case EXIT_MAINTENANCE_MODE: {
                runShutdownActions(assetRemoteDeviceDao, shutdownActionDao, null, shutdownDo, true, false, false, false);
            }
            break;
            // The combined action ignores the DTO's own settings and loads the stored SHUT_DOWN
            // and MAINTENANCE_MODE settings for this host and type, because
            // maintenanceThenShutdown needs a timeout from each.
            case MAINTENANCE_MODE_THEN_SHUTDOWN: {
                ShutdownActionDao shutdownAction = iShutdownActionService.getShutdownActionDao(ShutDownAction.SHUT_DOWN.getValue(), shutdownDo.getShutdownId(), shutdownDo.getShutdownType());
                ShutdownActionDao maintenanceAction = iShutdownActionService.getShutdownActionDao(ShutDownAction.MAINTENANCE_MODE.getValue(), shutdownDo.getShutdownId(), shutdownDo.getShutdownType());
                runShutdownActions(assetRemoteDeviceDao, maintenanceAction, shutdownAction, shutdownDo, false, false, false, true);
            }
            break;
            default: {
                log.debug("关机保护动作不存在");
            }
        }
    }

    /**
     * Performs the step chosen by the flags; callers set exactly one. It requires a vCenter
     * record, a stored connection state of connected, non-null runtime info, and a live vSphere
     * state of connected. If any check fails it returns without writing an action log, except a
     * missing vCenter during a test, which throws.
     */
    private void runShutdownActions(AssetRemoteDeviceDao assetRemoteDevice, ShutdownActionDao maintenanceActionDao, ShutdownActionDao shutdownActionDao, ShutdownDo shutdownDo, boolean isExitMaintenanceMode, boolean isOnlyEnterMaintenanceMode, boolean isOnlyShutdown, boolean isEnterMaintenanceModeThanShutdown) {
        // The vCenter record is found from the host's id; its address and credentials open the API
        // session below.
        AssetRemoteDeviceDao vCenter = iAssetRemoteDeviceService.getVcenter(assetRemoteDevice.getId());
        if (Objects.isNull(vCenter)) {
            if (shutdownDo.getIsTest()) {
                throw new CustomException("vCenter not exist");
            }
            log.error("vCenter not exist");
            return;
        }

        //主机已断开连接，直接退出
        if (!RemoteConnectionState.connected.name().equals(assetRemoteDevice.getConnectionState())) {
            log.error("hypervisor is not connected,give up execute");
            return;
        }
        // From here on, any exception is rethrown: a CustomException keeps only its code, and
        // anything else is wrapped in a RuntimeException.
        try {
            String result = "";
            // The host is located inside the vCenter inventory by the host record's IP address.
            ServiceInstance instance = ServiceInstanceHelper.checkServiceInstance(vCenter.getIp(), vCenter.getUsername(), vCenter.getPassword(), true);
            HostSystem hostSystem = HostSystemHelper.getHost(instance, assetRemoteDevice.getIp());
            HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
            if (Objects.isNull(hostRuntimeInfo)) {
                log.info("HostRuntimeInfo为null");
                return;
            }
            // The live vSphere connection state is checked separately from the stored one, because
            // the record can still say connected after the host has dropped.
            String connectionState = hostRuntimeInfo.getConnectionState().name();
            if (!HostSystemConnectionState.connected.name().equals(connectionState)) {
                log.info("HostSystemConnectionState={}主机不在线.", connectionState);
                int count = 0;
                return;
            }

            // An "already out of maintenance mode" reply starts with "true", so the check at the
            // end treats it as success.
            if (isExitMaintenanceMode) {
                log.info("开始执行退出维护模式");
                result = exitMaintenanceMode(assetRemoteDevice, hostSystem, maintenanceActionDao, shutdownDo);
            }
            // Repeated notices for an action already marked done are skipped. For real notices,
            // the action is recorded through updateDoneActionOnResult before it runs, which is why
            // a second notice arriving mid-run returns here.
            if (isOnlyEnterMaintenanceMode) {
                ShutDownAction shutdownAction = ShutDownAction.fromValue(maintenanceActionDao.getActionValue());
                if (isEventActionDone(assetRemoteDevice, shutdownAction, shutdownDo)) {
                    log.info("maintenanceAction already done");
                    return;
                }
                if (!shutdownDo.getIsTest()) {
                    updateDoneActionOnResult(assetRemoteDevice, shutdownAction, shutdownDo, null);
                }
                result = enterMaintenanceMode(assetRemoteDevice, hostSystem, maintenanceActionDao, shutdownDo);
                //进入维护模式后的主机状态
                hostSystem = HostSystemHelper.getHost(instance, assetRemoteDevice.getIp());
                // The fallback uses the runtime info read before entry was attempted. If entry
                // failed and the host was not already in maintenance mode, the maintenance action
                // object is turned into a SHUT_DOWN with VM shutdown and a 120-second timeout. The
                // shutdown then runs on a copied ShutdownDo whose reason is
                // "EnterMaintenanceModeFailed". result keeps the failed entry text, so the check
                // at the end still throws. For example, "HostRunException" triggers the shutdown
                // and is then rethrown.
                if (!result.contains("true") && !hostRuntimeInfo.isInMaintenanceMode()) {
                    //进入维护模式失败时改为执行关机
                    maintenanceActionDao.setIsShutdownVms(true);
                    maintenanceActionDao.setActionValue(ShutDownAction.SHUT_DOWN.getValue());
                    maintenanceActionDao.setShutdownTimeout(120);
                    maintenanceActionDao.setActionStatus(true);
                    ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
                    if (nonNull(sd)) {
                        sd.setReason("EnterMaintenanceModeFailed");
                        enterShutdownMode(vCenter, assetRemoteDevice, hostSystem, maintenanceActionDao, sd);
                    }
                }
            }
            // The same done-guard applies, keyed on the shutdown action's own kind.
            if (isOnlyShutdown) {
                ShutDownAction shutdownAction = ShutDownAction.fromValue(shutdownActionDao.getActionValue());
                if (isEventActionDone(assetRemoteDevice, shutdownAction, shutdownDo)) {
                    log.info("shutdownAction already done");
                    return;
                }
                if (!shutdownDo.getIsTest()) {
                    updateDoneActionOnResult(assetRemoteDevice, shutdownAction, shutdownDo, null);
                }
                result = enterShutdownMode(vCenter, assetRemoteDevice, hostSystem, shutdownActionDao, shutdownDo);
            }
            // The done key is MAINTENANCE_MODE_THEN_SHUTDOWN, not either part. result is not set
            // on this path, so failures surface only through exceptions from
            // maintenanceThenShutdown.
            if (isEnterMaintenanceModeThanShutdown) {
                ShutDownAction shutdownAction = ShutDownAction.MAINTENANCE_MODE_THEN_SHUTDOWN;
                if (isEventActionDone(assetRemoteDevice, shutdownAction, shutdownDo)) {
                    log.info("enterMaintenanceModeThanShutdownAction already done");
                    return;
                }
                if (!shutdownDo.getIsTest()) {
                    updateDoneActionOnResult(assetRemoteDevice, shutdownAction, shutdownDo, null);
                }
                maintenanceThenShutdown(vCenter, assetRemoteDevice, hostSystem,
                        maintenanceActionDao, shutdownActionDao, shutdownDo);
            }
            // An empty result passes; enterShutdownMode returns "" on success. Any other text
            // without "true", such as "AlreadyInMaintenanceMode", becomes a RuntimeException
            // carrying that text.
            if (StringUtil.isNotEmpty(result) && !result.contains("true")) {
                throw new RuntimeException(result);
            }
        } catch (Exception e) {
            if (e instanceof CustomException) {
                throw new CustomException(Objects.requireNonNull(((CustomException) e).getCode()));
            }
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns "AlreadyInMaintenanceMode", "HostRunException", the helper's reply, or an exception
     * message. Callers judge success only by whether the returned text contains "true". The
     * configured timeout is passed straight to the helper.
     */
    private String enterMaintenanceMode(AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem, ShutdownActionDao maintenanceActionDao, ShutdownDo shutdownDo) {
        String result;
        log.debug("enter Maintenance Mode");
        try {
            HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
            if (nonNull(hostRuntimeInfo)) {
                if (hostRuntimeInfo.isInMaintenanceMode()) {
                    result = "AlreadyInMaintenanceMode";
                } else {
                    //立即进入主机维护模式
                    result = HostSystemHelper.enterMaintenanceMode(hostSystem, maintenanceActionDao.getShutdownTimeout(), false);
                }
            } else {
                result = "HostRunException";
            }
            // Any reply containing "true" counts as success and sets a shared cache flag;
            // exitMaintenanceMode deletes the same key.
            if (result.contains("true")) {
                CacheUtils.setCacheObject("enter_maintenance_mode_flag", true);
            }
            // The error text is left blank, so saveActionLog reuses any result other than "true"
            // or "false" as the error message.
            saveActionLog(assetRemoteDevice, maintenanceActionDao, shutdownDo, result, "", shutdownDo.getIsTest());
        } catch (Exception e) {
            saveActionLog(assetRemoteDevice, maintenanceActionDao, shutdownDo, String.valueOf(false), e.getMessage(), shutdownDo.getIsTest());
            log.error("Hypervisor进入维护模式失败，原因:{}", e.getMessage());
            result = e.getMessage();
        }
        return result;
    }

    /**
     * 取消维护模式
     *
     * @param assetRemoteDevice AssetRemoteDeviceDao
     * @param hostSystem        HostSystem
     * @param maintenanceAction ShutdownActionDao
     * @param shutdownDo        ShutdownDo
     * @return String
     */
    private String exitMaintenanceMode(AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem, ShutdownActionDao maintenanceAction, ShutdownDo shutdownDo) {
        // When the host is not in maintenance mode, the method returns before any log or state
        // change, and the "true,…" text counts as success for the caller.
        String result;
        log.debug("exit Maintenance Mode");
        try {
            HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
            if (nonNull(hostRuntimeInfo)) {
                if (!hostRuntimeInfo.isInMaintenanceMode()) {
                    log.info("HostSystem={} not in Maintenance Mode", assetRemoteDevice.getName());
                    return "true,There is no need to exit maintenance mode";
                }
                //立即退出主机维护模式
                result = HostSystemHelper.exitMaintenanceMode(hostSystem, maintenanceAction.getShutdownTimeout());
            } else {
                result = "HostRunException";
            }
            // Clears the flag set by enterMaintenanceMode only when the exit succeeded.
            if (result.contains("true")) {
                CacheUtils.deleteCacheObject("enter_maintenance_mode_flag");
            }
            // The caller's ShutdownDo is changed in place, so the logged row and any later use of
            // the object see state "ExitMaintenanceMode".
            shutdownDo.setState("ExitMaintenanceMode");
            saveActionLog(assetRemoteDevice, maintenanceAction, shutdownDo, result, "", shutdownDo.getIsTest());
        } catch (Exception e) {
            log.error("Hypervisor exit maintenance mode failed,reason:{}", e.getMessage());
            saveActionLog(assetRemoteDevice, maintenanceAction, shutdownDo, String.valueOf(false), e.getMessage(), shutdownDo.getIsTest());
            result = e.getMessage();
        }
        return result;
    }

    /**
     * 执行关闭虚拟机或关闭主机。
     *
     * @param hostSystem     vCenter NetHypervisor 主机
     * @param shutdownAction ShutdownActionDao
     * @param shutdownDo     ShutdownDo
     * @return String
     */
    private String enterShutdownMode(AssetRemoteDeviceDao vCenter, AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem, ShutdownActionDao shutdownAction, ShutdownDo shutdownDo) {
        // result stays "" on the normal path, because both shutdown helpers return nothing.
        // saveActionLog ignores blank results, so only "HostRunException" or an exception message
        // is logged here; the helpers log their own outcomes.
        String result = "";
        log.debug("enter shutdown mode");
        try {
            HostRuntimeInfo hostRuntimeInfo = HostSystemHelper.getHostRuntimeInfo(hostSystem);
            if (nonNull(hostRuntimeInfo)) {
                // A null isShutdownVms counts as false. The direct path passes
                // onlyShutdownHost=true, so the VMs held back at the IpUtils.getWinpowerIpList and
                // vCenter addresses are not touched either.
                if (nonNull(shutdownAction.getIsShutdownVms()) && shutdownAction.getIsShutdownVms()) {
                    // shutdown VM之后关闭主机
                    shutdownVmsThenHost(vCenter, assetRemoteDevice, hostSystem, shutdownAction.getShutdownTimeout(), shutdownDo, shutdownDo.getIsTest());
                } else {
                    //直接关闭主机
                    shutdownCriticalVmsAndHost(vCenter, assetRemoteDevice, hostSystem, shutdownDo, true, shutdownDo.getIsTest());
                }
            } else {
                result = "HostRunException";
            }
            saveActionLog(assetRemoteDevice, shutdownAction, shutdownDo, result, "", shutdownDo.getIsTest());
        } catch (Exception e) {
            log.error("Hypervisor shutdown failed,reason:{}", e.getMessage());
            saveActionLog(assetRemoteDevice, shutdownAction, shutdownDo, String.valueOf(false), e.getMessage(), shutdownDo.getIsTest());
            result = e.getMessage();
        }
        return result;
    }

    /**
     * @param vCenter               AssetRemoteDeviceDao
     * @param assetRemoteDevice     AssetRemoteDeviceDao
     * @param hostSystem            Hypervisor 主机
     * @param maintenanceActionDao  维护模式配置项
     * @param onlyShutDownActionDao 关闭配置项
     * @param shutdownDo            Shutdown Object
     */
    private void maintenanceThenShutdown(AssetRemoteDeviceDao vCenter, AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem,
                                         ShutdownActionDao maintenanceActionDao, ShutdownActionDao onlyShutDownActionDao,
                                         ShutdownDo shutdownDo) {
        // 创建线程池
        ExecutorService executor = VThreadUtils.executor("hypervisor-shutdown-", 0L);
        // Runs three steps in order on one executor, waiting on each before submitting the next:
        // enter maintenance, shut down VMs, shut down the host. The VM array is read once up
        // front, so VMs moved off the host during maintenance entry are still waited on and
        // force-powered-off later.
        VirtualMachine[] vmArr = HostSystemHelper.getVms(hostSystem);
        // 进入维护模式
        Callable<Boolean> enterTask = () -> {
            // Success means the returned text contains "true"; "AlreadyInMaintenanceMode"
            // therefore counts as false.
            boolean result;
            try {
                log.info("1、开始进入维护模式...");
                String res = enterMaintenanceMode(assetRemoteDevice, hostSystem, maintenanceActionDao, shutdownDo);
                result = res.contains("true");
            } catch (Exception ex) {
                log.error("开始进入维护模式失败，直接进行下一个动作：执行关闭虚拟机!:{}", ex.getMessage());
                result = false;
            }
            return result;
        };
        // 关闭虚拟机
        Callable<Boolean> powerOffOnHostTask = () -> {
            boolean result;
            try {
                // With no shutdown settings, or VM shutdown turned off, this step reports done at
                // once, so host shutdown still follows.
                if (Objects.isNull(onlyShutDownActionDao) || !onlyShutDownActionDao.getIsShutdownVms()) {
                    return true;
                }
                if (shutdownDo.getIsTest()) {
                    shutdownDo.setReason("test");
                }
                // Sends shutdown to every eligible VM, then waits up to the shutdown timeout for
                // the VMs captured before entry to power off.
                shutdownAllVms(hostSystem, shutdownDo, vCenter);
                List<VirtualMachine> vm = new ArrayList<>(vmArr.length);
                Collections.addAll(vm, vmArr);
                log.info("enterMaintenanceModeThanShutdown 执行shutdown之后，等待VM状态全部变成poweredOff...");
                waitAllVmsOff(vm, onlyShutDownActionDao.getShutdownTimeout());
                log.info("enterMaintenanceModeThanShutdown VM已经全部poweredOff");
                result = true;
            } catch (Exception ex) {
                log.error("关闭虚拟机失败，直接进行下一个动作：关闭主机!:{}", ex.getMessage());
                // Failure still reports true, so the host shutdown step is not blocked by VM
                // errors.
                result = true;
            }
            return result;
        };
        // 关闭hypervisor主机
        Callable<Boolean> shutdownTask = () -> {
            // Passes onlyShutdownHost=false so the held-back VMs are powered off as well.
            // shutdownCriticalVmsAndHost only submits work, so true here means the work was
            // queued, not that the host is off.
            try {
                log.info("开始关闭主机");
                shutdownCriticalVmsAndHost(vCenter, assetRemoteDevice, hostSystem, shutdownDo, false, shutdownDo.getIsTest());
            } catch (Exception ex) {
                log.error("关闭主机失败:{}", ex.getMessage());
                return false;
            }
            return true;
        };

        //提交进入维护模式任务
        Future<Boolean> enterFuture = executor.submit(enterTask);
        log.info("等待进入维护模式结果......");
        boolean enterSuccess = false;
        try {
            // Waits up to the maintenance timeout in seconds; for example, 300 means five minutes.
            // In real runs a failure only logs and leaves enterSuccess false; in tests it throws.
            enterSuccess = enterFuture.get(maintenanceActionDao.getShutdownTimeout(), TimeUnit.SECONDS);
            log.info("进入维护模式结果: {}", enterSuccess);
        } catch (InterruptedException | ExecutionException e) {
            log.error("进入维护模式出错!!");
            if (shutdownDo.getIsTest()) {
                throw new CustomException("enterMaintenanceMode failed");
            }
        } catch (TimeoutException e) {
            // A timeout counts as success so the shutdown continues, while the entry task may
            // still be running.
            log.info("进入维护模式超时!");
            enterSuccess = true;
        }

        boolean powerOffDone = false;
        Future<Boolean> powerOffOnHostFuture = null;
        // The VM step starts if entry reported success or timed out, or if the entry task finished
        // with false or an error. Only an interrupted wait on an unfinished task skips it.
        if (enterSuccess || enterFuture.isDone()) {
            //提交关闭虚拟机任务
            log.info("提交关闭虚拟机任务，开始关闭虚拟机......");
            powerOffOnHostFuture = executor.submit(powerOffOnHostTask);
            log.info("等待获取关闭虚拟机任务结果......");

            try {
                // The outer wait uses the same timeout as the task's own internal wait, so a slow
                // shutdown usually ends up on the timeout branch.
                powerOffDone = powerOffOnHostFuture.get(onlyShutDownActionDao.getShutdownTimeout(), TimeUnit.SECONDS);
                log.info("关闭虚拟机任务结果: {}", powerOffDone);
            } catch (InterruptedException | ExecutionException e) {
                log.error("关闭虚拟机任务出错:{}", e.getMessage());
            } catch (TimeoutException e) {
                log.info("关闭虚拟机任务超时:{}", e.getMessage());
                //超时后强制 powerOff 未关闭的 VM
                List<VirtualMachine> vmList = VirtualMachineHelper.getNeedPowerOffVmList(vmArr, true);
                for (VirtualMachine vm : vmList) {
                    String vmId = vm.getConfig().getUuid();
                    AssetRemoteDeviceDao assetRemote = iAssetRemoteDeviceService.getById(vmId);
                    powerOffVm(assetRemote, shutdownDo, vm);
                }
                log.debug("enterMaintenanceModeThanShutdown 执行powerOff之后，等待VM状态全部变成poweredOff...");
                waitAllVmsOff(vmList, onlyShutDownActionDao.getShutdownTimeout());
                log.info("VM powerOff end...");
                //如果powerOff执行完也没有问题
                powerOffDone = true;
            }
        }

        Future<Boolean> shutdownFuture = null;
        // The host step starts if the VM step reported true or finished in any way.
        if (powerOffDone || Objects.requireNonNull(powerOffOnHostFuture).isDone()) {
            log.info("提交关闭主机任务，开始关闭主机......");
            shutdownFuture = executor.submit(shutdownTask);
            log.info("等待获取关闭主机任务结果......");
            try {
                // No timeout is set here; the task only queues work and returns.
                Boolean shutdownSuccess = shutdownFuture.get();
                if (Objects.nonNull(shutdownSuccess)) {
                    log.info("关闭主机任务结果: {}", shutdownSuccess);
                } else {
                    log.error("关闭主机任务结果为null");
                }
            } catch (InterruptedException | ExecutionException e) {
                log.error("关闭主机任务出错:{}", e.getMessage());
                if (shutdownDo.getIsTest()) {
                    throw new CustomException("shutdown host failed,cluster shutdown failed");
                }
            }
        }

        if (Objects.requireNonNull(shutdownFuture).isDone()) {
            log.info("进入维护模式然后关机任务 完成");
        }
    }

    /**
     * Reduces any result to "true" or "false" before saving. For example, "true" is saved as
     * "true" with the given error, "false" as "false", and "HostRunException" with a blank error
     * as "false" with error "HostRunException". "true,extra" is not equal to "true", so it is also
     * saved as "false". A blank or null result saves nothing.
     */
    private void saveActionLog(AssetRemoteDeviceDao assetRemoteDevice, ShutdownActionDao shutdownAction, ShutdownDo shutdownDo,
                               String result, String errorMsg, boolean isTest) {
        if (StringUtil.isNotBlank(result)) {
            if (notEqual(result, "true")) {
                if (StringUtil.isBlank(errorMsg) && notEqual(result, "false")) {
                    errorMsg = result;
                }
                result = "false";
            }
            // Test rows are tagged by overwriting the caller's reason in place.
            if (isTest) {
                shutdownDo.setReason("test");
            }
            // The logged action kind comes from the action's value, so a maintenance action
            // rewritten into SHUT_DOWN is logged as a shutdown.
            shutdownLogManager.saveLog(assetRemoteDevice, shutdownDo, result, 0, errorMsg, ShutDownAction.fromValue(shutdownAction.getActionValue()));
        }
    }

    /**
     * 执行关闭虚拟机（关闭所有VM），虚拟机关闭完成后，关闭 NetHypervisor 主机。
     *
     * @param hostSystem NetHypervisor Host
     * @param timeout    等待 VM 关闭完成超时时长
     */
    private void shutdownVmsThenHost(AssetRemoteDeviceDao vCenter, AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem,
                                     long timeout, ShutdownDo shutdownDo, boolean isTest) {
        // Shuts down all eligible VMs on a separate executor and waits up to timeout seconds. On
        // completion it proceeds to the host. On timeout it forces power-off, waits again, then
        // proceeds to the host. On interruption or a task error it goes straight to the host.
        // Every route ends in shutdownCriticalVmsAndHost.
        boolean result;

        VirtualMachine[] vmArr = HostSystemHelper.getVms(hostSystem);
        // The task's own wait uses the same timeout, so it often finishes at about the moment the
        // outer get gives up.
        Future<Boolean> powerOffOnHostFuture = VThreadUtils.executor("hypervisor-shutdown-", 1L).submit(() -> {
            if (isTest) {
                shutdownDo.setReason("test");
            }
            shutdownAllVms(hostSystem, shutdownDo, vCenter);
            List<VirtualMachine> vm = new ArrayList<>(vmArr.length);
            Collections.addAll(vm, vmArr);
            log.info("等待VM状态全部变成poweredOff...");
            waitAllVmsOff(vm, timeout);
            log.info("VM已经全部poweredOff");
            return true;
        });
        try {
            result = powerOffOnHostFuture.get(timeout, TimeUnit.SECONDS);
            if (result) {
                log.info("关闭全部VM在超时时间={}内提前完成，开始执行关闭hypervisor主机...", timeout);
                shutdownCriticalVmsAndHost(vCenter, assetRemoteDevice, hostSystem, shutdownDo, false, isTest);
            }
        } catch (TimeoutException e) {
            log.info("关闭全部VM未在超时时间={}内完成shutdown，执行powerOff.", timeout);
            // Here VM records are found by vCenter id, VM type and managed-object reference,
            // unlike the UUID lookup used in maintenanceThenShutdown.
            List<VirtualMachine> vmList = VirtualMachineHelper.getNeedPowerOffVmList(vmArr, true);
            for (VirtualMachine vm : vmList) {
                AssetRemoteDeviceDao assetRemote = iAssetRemoteDeviceService.getByRootTypeAndMorId(vCenter.getId(), ShutdownType.VM.getValue(), vm.getMOR().val);
                powerOffVm(assetRemote, shutdownDo, vm);
            }
            log.debug("执行powerOff之后，等待VM状态全部变成poweredOff...");
            waitAllVmsOff(vmList, timeout);
            log.info("开始执行关闭Hypervisor主机...");
            shutdownCriticalVmsAndHost(vCenter, assetRemoteDevice, hostSystem, shutdownDo, false, isTest);
        } catch (InterruptedException | ExecutionException e) {
            log.error("程序中断，shutdownVmsThenShutdownHost执行出错:{}", e.getMessage());
            shutdownCriticalVmsAndHost(vCenter, assetRemoteDevice, hostSystem, shutdownDo, false, isTest);
            // Restores the interrupt flag that get cleared, after the host shutdown has already
            // been submitted.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 逐个发送关闭 VM 命令，跳过 winpower 服务器和 vCenter 所在的虚拟机。
     *
     * @param hostSystem vCenter NetHypervisor Host
     * @param shutdownDo ShutdownDo
     */
    private void shutdownAllVms(HostSystem hostSystem, ShutdownDo shutdownDo, AssetRemoteDeviceDao vCenter) {
        // Sends power-off to each VM on the host. It skips VMs whose guest IP is one of the
        // IpUtils.getWinpowerIpList addresses or the vCenter address, and VMs already powered off.
        // VMs reporting no guest IP are not skipped. It returns after sending, without waiting.
        log.info("开始执行关闭全部VM...");
        List<VirtualMachine> vms = VirtualMachineHelper.getVirtualMachineList(hostSystem);
        if (ArrayUtil.isNotEmpty(vms)) {
            for (VirtualMachine vm : vms) {
                String assetRemoteDeviceIp = vm.getGuest().getIpAddress();
                //跳过winpower服务器，vCenter服务器
                if (StringUtil.isNotBlank(assetRemoteDeviceIp)) {
                    if (Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(assetRemoteDeviceIp) || vCenter.getIp().equals(assetRemoteDeviceIp)) {
                        continue;
                    }
                }
                AssetRemoteDeviceDao assetRemote = iAssetRemoteDeviceService.getByRootTypeAndMorId(vCenter.getId(), ShutdownType.VM.getValue(), vm.getMOR().val);
                // The power state is read after the address filter, so held-back VMs are skipped
                // even when powered on.
                String powerState = vm.getRuntime().getPowerState().name();
                if (powerState.equals(VirtualMachinePowerState.poweredOff.name())) {
                    log.info("{} is {}", vm.getName(), powerState);
                    continue;
                }
                // Only the exact reply "true" is success; any other reply is kept as the error
                // text.
                String res = VirtualMachineHelper.powerOff(vm);
                String result = "true";
                String errorMsg = "";
                if (notEqual("true", res)) {
                    result = "false";
                    errorMsg = res;
                }
                // A VM with no device record is still powered off, but its first attempt is not
                // logged.
                if (Objects.nonNull(assetRemote)) {
                    //可以为null
                    assetRemote.setPowerSourceId(shutdownDo.getPowerSourceId());
                    shutdownLogManager.saveLog(assetRemote, shutdownDo, result, 0, errorMsg, null);
                }
                if (Objects.equals(result, "false")) {
                    // A failed attempt is retried once through powerOffVm, which logs even when
                    // the record is null.
                    powerOffVm(assetRemote, shutdownDo, vm);
                }
            }
        }
        log.info("关闭全部VM命令完成发送，关闭中");
    }

    /**
     * 关闭 vCenter 关键 VM，然后再关闭 Hypervisor 主机。
     *
     * @param hostSystem       NetHypervisor Host
     * @param shutdownDo       ShutdownDo
     * @param onlyShutdownHost 只关闭主机，不关闭关键虚拟机
     */
    private void shutdownCriticalVmsAndHost(AssetRemoteDeviceDao vCenter, AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem,
                                            ShutdownDo shutdownDo, boolean onlyShutdownHost, boolean isTest) {
        // Queues a power-off for each held-back VM, unless onlyShutdownHost is set, and then
        // queues the host shutdown. It returns without waiting, so neither order nor completion is
        // confirmed here; how the tasks interleave depends on the executor.
        try {
            ExecutorService executorService = VThreadUtils.executor("sd-critical-vm-", 1L);
            if (!onlyShutdownHost) {
                List<VirtualMachine> criticalVms = findCriticalVms(hostSystem, vCenter);
                // An empty list still lets the host shutdown be queued.
                if (CollectionUtils2.isNotEmpty(criticalVms)) {
                    for (VirtualMachine criticalVm : criticalVms) {
                        executorService.submit(() -> shutdownCriticalVm(criticalVm, shutdownDo));
                    }
                } else {
                    log.info("不需要关闭关键虚拟机，原因：无");
                }
            }
            executorService.submit(() -> shutdownHost(assetRemoteDevice, hostSystem, shutdownDo, isTest));
        } catch (Exception e) {
            log.error("关键虚拟机关闭逻辑处理失败：{}", e.getMessage());
        }
    }

    /**
     * A reply containing "true" marks the device disconnected at once, since the host is expected
     * to go offline. The raw reply is logged as the result without reduction, so "true,…" stays as
     * is and a null reply becomes "null".
     */
    private void shutdownHost(AssetRemoteDeviceDao assetRemoteDevice, HostSystem hostSystem, ShutdownDo shutdownDo, boolean isTest) {
        log.info("开始执行关闭主机...");
        String res = HostSystemHelper.shutdown(hostSystem, true);
        String errorMsg = "";
        if (!StringUtil.contains(res, "true")) {
            errorMsg = res;
        } else {
            // 发送关机指令后，认定其主机已经离线
            setDisConnected(assetRemoteDevice);
            log.info("成功修改设备状态");
        }
        if (isTest) {
            shutdownDo.setReason("test");
        }
        // The action kind is passed as null for host shutdown rows.
        shutdownLogManager.saveLog(assetRemoteDevice, shutdownDo, String.valueOf(res), 0, errorMsg, null);
    }

    /**
     * 查找 NetHypervisor 上的关键虚拟机。
     *
     * @param hostSystem NetHypervisor Host
     */
    private List<VirtualMachine> findCriticalVms(HostSystem hostSystem, AssetRemoteDeviceDao vCenter) {
        // Selects VMs whose guest IP is one of the IpUtils.getWinpowerIpList addresses or equals
        // the vCenter IP. VMs with a blank IP are never selected. A VM matching both checks is
        // added twice and would be powered off twice.
        List<VirtualMachine> criticalVms = new ArrayList<>();
        List<VirtualMachine> vms = VirtualMachineHelper.getVirtualMachineList(hostSystem);
        if (ArrayUtil.isEmpty(vms)) {
            log.info("无关键VM...");
            return criticalVms;
        }
        for (VirtualMachine vm : vms) {
            String assetRemoteDeviceIp = vm.getGuest().getIpAddress();
            if (StringUtil.isBlank(assetRemoteDeviceIp)) {
                continue;
            }
            if (Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(assetRemoteDeviceIp)) {
                //winpower服务器
                criticalVms.add(vm);
            }
            if (vCenter.getIp().equals(assetRemoteDeviceIp)) {
                //vCenter虚拟机
                criticalVms.add(vm);
            }
        }
        if (CollectionUtils2.isEmpty(criticalVms)) {
            log.info("遍历全部虚拟机，未发现关键虚拟机!");
        }
        return criticalVms;
    }

    /**
     * Only held-back VMs that have a device record, found by managed-object reference, are powered
     * off; others are left running alongside the host shutdown.
     */
    private void shutdownCriticalVm(VirtualMachine criticalVm, ShutdownDo shutdownDo) {
        AssetRemoteDeviceDao vmAssetRemote = iAssetRemoteDeviceService.getById(criticalVm.getMOR().val);
        if (Objects.isNull(vmAssetRemote)) {
            log.info("关键虚拟机= {} 不在DB中，无需关闭", criticalVm.getName());
        } else {
            log.info("执行关闭关键VM={}...", criticalVm.getName());
            String shutdownRes = VirtualMachineHelper.powerOff(criticalVm);
            log.info("关键虚拟机= {} 关闭结果={}", vmAssetRemote.getName(), shutdownRes);
            String result = "true";
            String errorMsg = "";
            // "false" is kept as the result with no error text; any other non-"true" reply becomes
            // the error text.
            if (notEqual("true", shutdownRes)) {
                result = "false";
                if (!Objects.equals(shutdownRes, "false")) {
                    errorMsg = shutdownRes;
                }
            }
            // The record's power source is set to the notice's source before the row is saved.
            vmAssetRemote.setPowerSourceId(shutdownDo.getPowerSourceId());
            shutdownLogManager.saveLog(vmAssetRemote, shutdownDo, result, 0, errorMsg, null);
            if (Objects.equals(result, "false")) {
                powerOffVm(vmAssetRemote, shutdownDo, criticalVm);
            }
        }
    }

    /**
     * Makes a second power-off attempt and logs it on a copy of the ShutdownDo with state
     * "powerOff", so the caller's state is not changed. The error text is kept only when the reply
     * is neither "true" nor "false".
     */
    private void powerOffVm(AssetRemoteDeviceDao vmAssetRemote, ShutdownDo shutdownDo, VirtualMachine vm) {
        String forceShutdownRes = VirtualMachineHelper.powerOff(vm);
        String result = "true";
        String errorMsg = "";
        if (notEqual("true", forceShutdownRes)) {
            if (notEqual("false", forceShutdownRes)) {
                errorMsg = forceShutdownRes;
            }
            result = "false";
        }
        // The copy is created by BeanUtil; the row is written only if the copy is non-null.
        ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
        if (Objects.nonNull(sd)) {
            sd.setState("powerOff");
            shutdownLogManager.saveLog(vmAssetRemote, sd, result, 0, errorMsg, null);
        }
    }
}
