/*
 * Carries out the shutdown-protection action for an ESXi host reached through the VMware API.
 * logDelayedShutdown filters an event by state, device, action settings and done-record, and calls
 * shutdownEsxiHost once remaining time is zero. logImmediateShutdown runs the same path as a test,
 * using action settings taken from the request. shutdownEsxiHost either shuts the host down alone,
 * or first stops the VMs: it gracefully stops every non-critical VM in a background task, waits up
 * to a timeout, powers off any VMs still running, stops the VM whose guest IP is in the winpower
 * list, and finally shuts down the host. Each VM and host result is saved through
 * shutdownLogManager, and forced power-offs are logged under state powerOff.
 */
package com.elneza.wp.strategy.impl.shutdown;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.core.utils.VThreadUtils;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description: esxi主机关机逻辑实现
 */
@Slf4j
@RequiredArgsConstructor
@Service
public class EsxiHostShutdownStrategyImpl extends AbstractShutdownStrategyImpl {

    /**
     * Resolves device records in three ways: by shutdown id for the host, by VM config uuid for
     * guests and the critical VM, and by host id, VM type and managed-object id for forced
     * power-offs.
     */
    private final AssetRemoteDeviceService iAssetRemoteDeviceService;
    
    /**
     * Supplies the SHUT_DOWN action settings; a missing or disabled entry stops the delayed path.
     */
    private final ShutdownActionService iShutdownActionService;
    
    private final ShutdownLogManager shutdownLogManager;

    /**
     * Checks run in a fixed order: warning events return first, then a missing device, then a
     * missing or disabled SHUT_DOWN action. Only after these can a cancel event clear the
     * done-record, so a cancel for a device without an enabled action leaves its record. A
     * shutdown already marked done returns, and the host is shut down only when remainTime is
     * exactly 0; for example, 30 returns without action.
     */
    @Override
    public void logDelayedShutdown(ShutdownDo shutdownDo) {
        log.info("{}:EsxiHostShutdownStrategyImpl:{}", Thread.currentThread().getName(), JSONUtil.toJsonStr(shutdownDo));

        if (StringUtil.inArray(shutdownDo.getState(), new String[]{"warning"}))
            return;

        AssetRemoteDeviceDao assetRemoteDeviceDao = shutdownDo.getAssetRemoteDeviceDao();

        if(Objects.isNull(assetRemoteDeviceDao)){
            assetRemoteDeviceDao = iAssetRemoteDeviceService.getById(shutdownDo.getShutdownId());
        }
        if (Objects.isNull(assetRemoteDeviceDao)) {
            log.debug("{}:不存在的Esxi Server，停止关机",Thread.currentThread().getName());
            return;
        }

        //查看是否启用了shutdown动作
        ShutdownActionDao dao = iShutdownActionService.getShutdownActionDao(ShutDownAction.SHUT_DOWN.getValue(),
                shutdownDo.getShutdownId(), shutdownDo.getShutdownType());
        if (Objects.isNull(dao)) {
            log.info("{}:Esxi Server未设置关机保护动作，停止关机",Thread.currentThread().getName());
            return;
        }

        if(!dao.getActionStatus()){
            log.info("{}:Esxi Server未启用关机保护动作，停止关机",Thread.currentThread().getName());
            return;
        }

        //如果事件状态为cancel，清空每个shutdownDo的record
        if ("cancel".equals(shutdownDo.getState()))
            clearDoneAction(assetRemoteDeviceDao);

        //不满足执行条件，则退出不做处理
        if (ObjectUtil.notEqual(shutdownDo.getState(), "shutdown"))
            return;

        // 服务器是否已执行过shutdown
        if(isEventActionDone(assetRemoteDeviceDao, ShutDownAction.SHUT_DOWN, shutdownDo)){
            log.info("{}:esxiHost 已执行shutdown ",Thread.currentThread().getName());
            return;
        }

        // 执行shutdown
        if (shutdownDo.getRemainTime() == 0)
            shutdownEsxiHost(assetRemoteDeviceDao, dao, shutdownDo);
    }

    /**
     * Test run: isTest is set first, so shutdownEsxiHost writes no done-record and its logs carry
     * reason test, and none of the delayed-path checks apply. Action settings come from the
     * request DTO, copied by matching property names into a ShutdownActionDao rather than read
     * from storage; the file argument is not used.
     */
    @Override
    public void logImmediateShutdown(ShutdownDo shutdownDo, MultipartFile file) {
        shutdownDo.setIsTest(true);
        ShutdownActionDto shutdownActionDto = shutdownDo.getShutdownActionDto();
        if (Objects.isNull(shutdownActionDto))
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);

        ShutdownActionDao dao = BeanUtil.copyProperties(shutdownActionDto, ShutdownActionDao.class);
        if (Objects.isNull(dao))
            throw new CustomException(ResultCode.DEVICE_SHUT_DOWN_ACTION_NOT_EXIST);
        
        shutdownEsxiHost(shutdownDo.getAssetRemoteDeviceDao(), dao, shutdownDo);
    }

    /**
     * @description shutdown Esxi host and vms by setting
     * @param esxiHost rootInfo相关连接信息
     * @param action esxi关机保护动作详情
     */
    private void shutdownEsxiHost(AssetRemoteDeviceDao esxiHost, ShutdownActionDao action, ShutdownDo shutdownDo) {
        // The host is then found by the device record's name.
        ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(esxiHost.getIp(), esxiHost.getUsername(), esxiHost.getPassword(), true);

        HostSystem hostSystem = HostSystemHelper.getHost(si, esxiHost.getName());

        log.info("{}:设置设备执行标志DoneAction",Thread.currentThread().getName());
        // The done-record is written before any VM or host command, so a later event for the same
        // device returns at isEventActionDone even if this run fails part-way; test runs leave the
        // record untouched.
        if(!shutdownDo.getIsTest())
            updateDoneActionOnResult(esxiHost, ShutDownAction.SHUT_DOWN, shutdownDo, null);

        // 关闭所有vm后，关闭esxi hostSystem
        if (Objects.nonNull(action.getIsShutdownVms()) && action.getIsShutdownVms()) {
            // vm关机超时时间
            long shutdownTimeOut = 120;
            // 优先取设置的超时时间。未设置则设为120s。
            if (Objects.nonNull(action.getShutdownTimeout()))
                shutdownTimeOut = action.getShutdownTimeout();

            // shutdownTimeOut is in seconds: the configured shutdownTimeout, or 120 when unset, so
            // a value of 300 allows five minutes per wait. When isShutdownVms is null or false,
            // the other branch shuts the host down alone, which also skips the critical-VM step.
            shutdownVmsThenHost(esxiHost, hostSystem, shutdownTimeOut, shutdownDo);
        } else {
            // 只关闭Esxi主机，不关闭vm
            shutdownHostSystem(esxiHost, hostSystem, shutdownDo, true);
        }
    }

    /**
     * @param esxiHost esxi server
     * @param hostSystem esxi HostSystem
     * @description shutdown all vms within the timeout (power off on timeout), then shutdown esxi host
     */
    private void shutdownVmsThenHost(AssetRemoteDeviceDao esxiHost, HostSystem hostSystem, long shutdownTimeOut, ShutdownDo shutdownDo) {
        // This snapshot, taken before any command is sent, drives both the wait and the power-off
        // fallback.
        VirtualMachine[] vms = HostSystemHelper.getVms(hostSystem);

        // The VM phase runs on its own executor so that this thread can bound it with
        // get(timeout). The task is not cancelled on timeout, so its own wait may keep polling
        // while the fallback runs.
        ExecutorService executorService = VThreadUtils.executor("esxi-host-shutdown-", 1L);
        Future<Boolean> vmShutdownTask = executorService.submit(() -> {
            // 2. shutdown all vms
            if(shutdownDo.getIsTest())
                shutdownDo.setReason("test");
            // Sends graceful shutdowns, each with a per-VM power-off fallback, to every
            // non-critical VM.
            shutdownAllVms(hostSystem, shutdownDo);

            // 3. check if all vms powered off, if not then re-check
            List<VirtualMachine> vmList = new ArrayList<>(vms.length);
            Collections.addAll(vmList, vms);

            log.info("{}:执行shutdown之后，等待VM状态全部变成poweredOff...",Thread.currentThread().getName());
            // Re-checks once a second, up to the timeout, until every VM from hostSystem.getVms()
            // reports poweredOff.
            waitAllVmsOff(vmList, shutdownTimeOut);
            log.info("{}:VM已经全部poweredOff",Thread.currentThread().getName());
            return true;
        });
        try {
            // 3.1 关闭VM未超时（所有VM在超时时间前都完成shutdown）
            if (vmShutdownTask.get(shutdownTimeOut, TimeUnit.SECONDS)) {
                // Reached when the task returns within shutdownTimeOut, counted from the get call
                // made right after submission.
                log.info("{}:关闭全部VM在超时时间={}内提前完成，开始执行关闭ESXI主机...",Thread.currentThread().getName(), shutdownTimeOut);
                shutdownHostSystem(esxiHost, hostSystem, shutdownDo, false);
            }
        } catch (TimeoutException e) {
            // 3.2 关闭VM超时
            log.info("{}:关闭全部VM未在超时时间={}内完成shutdown，执行powerOff.",Thread.currentThread().getName(), shutdownTimeOut);
            // 执行VM powerOff
            List<VirtualMachine> poweredOnList = VirtualMachineHelper.getNeedPowerOffVmList(vms, true);
            // 3.2.1 power off all vms
            for (VirtualMachine vm : poweredOnList) {
                // Each VM that getNeedPowerOffVmList picks from the snapshot is forced off, and
                // its result is logged with state powerOff.
                powerOffVm(shutdownDo, vm, esxiHost);
            }
            // 3.2.2 check if all vms powered off
            log.debug("{}:执行powerOff之后，等待VM状态全部变成poweredOff...",Thread.currentThread().getName());
            // This is a second wait of up to shutdownTimeOut, so with 120 the host command can
            // come roughly 240 seconds after the VM phase began.
            waitAllVmsOff(poweredOnList, shutdownTimeOut);
            log.info("{}:开始执行关闭ESXI主机...",Thread.currentThread().getName());
            // 3.2.3 execute shutdown esxi host
            shutdownHostSystem(esxiHost, hostSystem, shutdownDo, false);
            return;
        } catch (InterruptedException | ExecutionException e) {
            // On interrupt or task failure the error is logged and the host is still shut down.
            log.error("{}:程序中断，shutdownVmsThenShutdownHost执行出错:{}",Thread.currentThread().getName(), e.getMessage());
            shutdownHostSystem(esxiHost, hostSystem, shutdownDo, false);
            // get clears the interrupt flag when it throws InterruptedException, so the flag is
            // restored after the host command has been sent.
            if (e instanceof InterruptedException)
                Thread.currentThread().interrupt();
        } finally {
            log.debug("{}:执行关闭线程池{}",Thread.currentThread().getName(), LocalDateTime.now());
        }

    }

    /**
     * @description shutdown all VMs except the critical (winpower) VMs
     */
    private void shutdownAllVms(HostSystem hostSystem, ShutdownDo shutdownDo) {
        log.info("{}:开始执行关闭全部VM...",Thread.currentThread().getName());
        // The VM list is re-read from the host here, separately from the caller's snapshot; a null
        // or empty list sends no commands.
        List<VirtualMachine> vmArray = VirtualMachineHelper.getVirtualMachineList(hostSystem);
        if (ArrayUtil.isNotEmpty(vmArray)) {
            for (VirtualMachine vm : vmArray) {
                // Exception for winpower machine （所有电源源都与此关联，须最后关闭）
                String vmIp = vm.getGuest().getIpAddress();
                // A VM whose guest IP is in the winpower list is skipped here and shut down last
                // by shutdownHostSystem; a VM with a blank IP is handled as ordinary. If the
                // winpower list is null, requireNonNull throws, which ends the task, and the
                // caller goes straight to host shutdown.
                if(!(StringUtil.isNotBlank(vmIp) && Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(vmIp))){
                    String instanceUuid = vm.getConfig().getUuid();
                    // With no record for this uuid, commands are still sent but nothing is logged.
                    AssetRemoteDeviceDao vmDevice = iAssetRemoteDeviceService.getById(instanceUuid);
                    String powerState = vm.getRuntime().getPowerState().name();
                    if(powerState.equals(VirtualMachinePowerState.poweredOff.name())){
                        log.info("{}:{} is {}",Thread.currentThread().getName(), vm.getName(), powerState);
                    }else{
                        // 1 try shutdown guest
                        String shutdownMessage = VirtualMachineHelper.shutdown(vm);

                        String state = "true";
                        String message = "";
                        // Helpers return the literal string true on success and error text
                        // otherwise; an error text gives state false with that text as the
                        // message, and the VM is then powered off below.
                        if(ObjectUtil.notEqual("true", shutdownMessage)){
                            state = "false";
                            message = shutdownMessage;
                        }

                        if(Objects.nonNull(vmDevice)){
                            vmDevice.setPowerSourceId(shutdownDo.getPowerSourceId());
                                    shutdownLogManager.saveLog(vmDevice, shutdownDo, state, 0, message, null);
                        }

                        // 2 if fail to shutdown, power off
                        if(Objects.equals(state, "false")){
                            String powerOffMessage = VirtualMachineHelper.powerOff(vm);

                            state = "true";
                            message = "";
                            if (ObjectUtil.notEqual("true", powerOffMessage)){
                                state = "false";
                                message = powerOffMessage;
                            }
                            if(Objects.nonNull(vmDevice)){
                                vmDevice.setPowerSourceId(shutdownDo.getPowerSourceId());
                                // The copy lets state be set to powerOff without changing the
                                // shared shutdownDo used for the later host log.
                                ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
                                if(Objects.nonNull(sd)){
                                    sd.setState("powerOff");
                                    shutdownLogManager.saveLog(vmDevice, sd, state, 0, message, null);
                                }
                            }
                        }
                    }
                }
            }
        }

        log.info("{}:关闭全部VM命令完成发送，关闭中",Thread.currentThread().getName());
    }

    /**
     * @description shutdown critical VM first then esxi host
     */
    private void shutdownHostSystem(AssetRemoteDeviceDao esxiHost, HostSystem hostSystem, ShutdownDo shutdownDo, boolean onlyShutdownHost) {
        // 关闭winpower指定的IP的关键虚拟机，winpower >> ups
        try {
            // The critical-VM step runs only when VMs were handled first; any exception in it is
            // caught, so the host command is still sent.
            if(!onlyShutdownHost){
                VirtualMachine criticalVm = findCriticalVm(hostSystem);
                if(Objects.nonNull(criticalVm)){
                    shutdownCriticalVm(criticalVm, shutdownDo);
                }else{
                    log.info("{}:不需要关闭关键虚拟机，原因：无",Thread.currentThread().getName());
                }
            }
        }catch (Exception e){
            log.error("{}:关键虚拟机关闭逻辑处理失败：{}",Thread.currentThread().getName(), e.getMessage());
        }

        log.info("{}:开始执行关闭主机...",Thread.currentThread().getName());
        // The helper's result becomes the log state itself: true on success, otherwise the error
        // text, which also fills the error field.
        String message = HostSystemHelper.shutdown(hostSystem, true);
        String error = "";
        if(ObjectUtil.notEqual(message, "true"))
            error = message;
        // 记录主机关机日志
        if(shutdownDo.getIsTest())
            shutdownDo.setReason("test");
        shutdownLogManager.saveLog(esxiHost, shutdownDo, String.valueOf(message), 0, error, null);
    }

    /**
     * @description find critical virtual computer
     * @param hostSystem esxi host
     * @return VirtualMachine
     */
    private VirtualMachine findCriticalVm(HostSystem hostSystem){
        // Returns the first VM whose non-blank guest IP is in the winpower list, so only one
        // critical VM is handled even if several match; otherwise it returns null.
        List<VirtualMachine> vmArray = VirtualMachineHelper.getVirtualMachineList(hostSystem);
        if(ArrayUtil.isEmpty(vmArray)){
            log.info("{}:无关键VM...",Thread.currentThread().getName());
            return null;
        }

        VirtualMachine criticalVm = null;
        for (VirtualMachine vm : vmArray) {
            String vmIp = vm.getGuest().getIpAddress();
            if(!StringUtil.isBlank(vmIp) && Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(vmIp)){
                criticalVm = vm;
                break;
            }
        }

        if(Objects.isNull(criticalVm))
            log.info("{}:遍历全部虚拟机，未发现关键虚拟机!",Thread.currentThread().getName());

        return criticalVm;
    }

    /**
     * Acts only if the VM has a device record found by config uuid; otherwise the VM is left
     * running. No power-state check is made. A graceful shutdown is logged, and if its result is
     * not true, a power-off follows, logged under a copied powerOff state.
     */
    private void shutdownCriticalVm(VirtualMachine criticalVm, ShutdownDo shutdownDo){
        String instanceUuid = criticalVm.getConfig().getUuid();

        AssetRemoteDeviceDao criticalVmDevice = iAssetRemoteDeviceService.getById(instanceUuid);
        if(Objects.isNull(criticalVmDevice)){
            log.info("{}:关键虚拟机= {} 不在DB中，无需关闭",Thread.currentThread().getName(), criticalVm.getName());
            return;
        }

        log.info("{}:执行关闭关键VM...",Thread.currentThread().getName());
        String shutdownMsg = VirtualMachineHelper.shutdown(criticalVm);
        log.info("{}:关键虚拟机= {} 关闭结果={}",Thread.currentThread().getName(), criticalVmDevice.getName(), shutdownMsg);
        String state = "true";
        String message = "";
        if(ObjectUtil.notEqual("true", shutdownMsg)){
            state = "false";
            message = shutdownMsg;
        }

        criticalVmDevice.setPowerSourceId(shutdownDo.getPowerSourceId());
        shutdownLogManager.saveLog(criticalVmDevice, shutdownDo, state, 0, message, null);

        // 2 if fail to shutdown, power off
        if(Objects.equals(state, "false")){
            String powerOffResult = VirtualMachineHelper.powerOff(criticalVm);

            state = "true";
            message = "";
            if(ObjectUtil.notEqual("true", powerOffResult)){
                state = "false";
                message = powerOffResult;
            }

            ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
            if(Objects.nonNull(sd)){
                sd.setState("powerOff");
                shutdownLogManager.saveLog(criticalVmDevice, sd, state, 0, message, null);
            }
        }
    }


    /**
     * @description power off VM
     */
    private void powerOffVm(ShutdownDo shutdownDo, VirtualMachine vm, AssetRemoteDeviceDao rootInfo) {
        // The power-off is sent whether or not a record exists; the log entry needs a record found
        // by host id, VM type and managed-object id.
        String message = VirtualMachineHelper.powerOff(vm);

        String state = "true";
        String error = "";
        if(ObjectUtil.notEqual("true", message)){
            state = "false";
            error = message;
        }

        AssetRemoteDeviceDao dao = iAssetRemoteDeviceService.getByRootTypeAndMorId(rootInfo.getId(), ShutdownType.VM.getValue(), vm.getMOR().val);
        if(Objects.nonNull(dao)){
            ShutdownDo sd = BeanUtil.copyProperties(shutdownDo, ShutdownDo.class);
            if(Objects.nonNull(sd)){
                sd.setState("powerOff");
                shutdownLogManager.saveLog(dao, sd, state, 0, error, null);
            }
        }

    }


}
