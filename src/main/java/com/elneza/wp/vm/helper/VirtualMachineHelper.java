/*
 * Static helpers over the vSphere Java API that find virtual machines from a ServiceInstance or a
 * HostSystem, read their config, guest and runtime data, and run migration, power and guest-OS
 * operations on them. Lookups start at the root folder and walk the inventory, while task-based
 * operations block on waitForTask until the server reports an outcome. Failures come back in three
 * ways depending on the method: null or empty results, status strings in which "true" means
 * success, or a RuntimeException wrapping the remote error. Two methods filter VM collections by
 * power state and can skip machines whose guest IP is in IpUtils.getWinpowerIpList().
 */
package com.elneza.wp.vm.helper;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.ip.IpUtils;
import com.vmware.vim25.GuestInfo;
import com.vmware.vim25.HostVMotionCompatibility;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineMovePriority;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class VirtualMachineHelper {

    /**
     * 根据虚拟机名获取虚拟机
     */
    public static VirtualMachine getVirtualMachine(ServiceInstance si, String name) {
        // A null service instance gives null, the same result as a name that is not found.
        if (si == null) {
            return null;
        }
        try {
            Folder rootFolder = si.getRootFolder();
            // searchManagedEntity matches by entity name, and when no VirtualMachine has that name
            // it yields null, which the cast passes through.
            ManagedEntity me = new InventoryNavigator(rootFolder).searchManagedEntity("VirtualMachine", name);
            return (VirtualMachine) me;
        } catch (Exception e) {
            log.error("getVirtualMachine error", e);
            return null;
        }
    }

    /**
     * 获取所有虚拟机
     */
    public static List<VirtualMachine> getVirtualMachineList(ServiceInstance si) {
        List<VirtualMachine> virtualMachineList = new ArrayList<>();
        if (si == null) {
            return virtualMachineList;
        }
        try {
            Folder rootFolder = si.getRootFolder();
            // The type/property pair with recursive=true searches the whole tree under the root
            // folder, so VMs nested in subfolders are included.
            ManagedEntity[] vms = new InventoryNavigator(rootFolder).searchManagedEntities(new String[][]{{"VirtualMachine", "name"}}, true);
            for (ManagedEntity vm : vms) {
                VirtualMachine virtualMachine = (VirtualMachine) vm;
                virtualMachineList.add(virtualMachine);
            }
            return virtualMachineList;
        } catch (RemoteException e) {
            log.error("getVirtualMachineList error", e);
        }
        // On a remote failure the caller gets an empty list, the same as for a null service
        // instance.
        return new ArrayList<>();
    }

    public static List<VirtualMachine> getVirtualMachineList(HostSystem hostSystem) {
        if (Objects.isNull(hostSystem)) {
            return new ArrayList<>();
        }
        VirtualMachine[] virtualMachineArray = HostSystemHelper.getVms(hostSystem);
        return ListUtil.toList(virtualMachineArray);
    }

    /**
     * This getter and the two after it return null for a null VM and otherwise read the matching
     * property from the server.
     */
    public static VirtualMachineConfigInfo getVirtualMachineConfigInfo(VirtualMachine virtualMachine) {
        if (Objects.isNull(virtualMachine)) {
            return null;
        }
        return virtualMachine.getConfig();
    }

    public static GuestInfo getGuestInfo(VirtualMachine virtualMachine) {
        if (Objects.isNull(virtualMachine)) {
            return null;
        }
        return virtualMachine.getGuest();
    }

    public static VirtualMachineRuntimeInfo getRuntimeInfo(VirtualMachine virtualMachine) {
        if (Objects.isNull(virtualMachine)) {
            return null;
        }
        return virtualMachine.getRuntime();
    }

    /**
     * 热迁移虚拟机
     */
    public static String migrate(ServiceInstance si, VirtualMachine vm, HostSystem newHost, boolean forceMigrate) {
        try {
            VirtualMachineRuntimeInfo runtimeInfo = vm.getRuntime();
            // Power state is compared by enum name, and a powered-off VM is rejected before any
            // server call, while suspended VMs go on to migration.
            if (runtimeInfo.getPowerState().name().equals(VirtualMachinePowerState.poweredOff.name())) {
                log.info(vm.getName() + " powerState = poweredOff,无法迁移");
                return "poweredOffMigrateException";
            }
            // The target resource pool comes from the host's parent, which is cast to
            // ComputeResource; if the cast fails, the catch below turns it into a failure message.
            ComputeResource cr = (ComputeResource) newHost.getParent();
            // For one host, the server returns the checks that passed, so fewer entries than
            // checks means a check failed: if only "cpu" passes, 1 != 2 and the method returns
            // without migrating.
            if (!forceMigrate) {
                String[] checks = {"cpu", "software"};
                HostSystem[] hosts = new HostSystem[]{newHost};
                HostVMotionCompatibility[] vmcs = si.queryVMotionCompatibility(vm, hosts, checks);
                String[] comps = vmcs[0].getCompatibility();
                if (checks.length != comps.length) {
                    return vm.getName() + ">>>" + newHost.getName() + " failed,reason:CPU/software NOT compatible. Exit.";
                }
            }
            // The migration runs at high priority and expects the VM to be powered on, and
            // waitForTask blocks until the task ends.
            Task task = vm.migrateVM_Task(cr.getResourcePool(), newHost, VirtualMachineMovePriority.highPriority, VirtualMachinePowerState.poweredOn);
            if (Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                log.info("迁移成功:" + vm.getName() + ">>>" + newHost.getName());
                return "true";
            } else {
                log.info("VMotion failed!");
                TaskInfo info = task.getTaskInfo();
                // A task that does not succeed is reported with the fault taken from its TaskInfo.
                return vm.getName() + ">>>" + newHost.getName() + " failed,reason:" + info.getError().getFault();
            }
        } catch (Exception e) {
            // Exceptions become a message instead of propagating, so callers get "true", the
            // powered-off code, or text containing "failed,reason:".
            return vm.getName() + ">>>" + newHost.getName() + " failed,reason:" + e.getMessage();
        }
    }

    /**
     * rebootGuest starts no task, so the log line only means the request was accepted, not that
     * the guest has restarted.
     */
    public static void reboot(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return;
        }
        try {
            vm.rebootGuest();
            log.info(vm.getName() + " guest OS rebooted");
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Passing null as the host leaves placement to the server; a task that does not succeed is
     * ignored silently, and errors are rethrown unchecked.
     */
    public static void powerOn(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return;
        }
        try {
            Task task = vm.powerOnVM_Task(null);
            if (Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                log.info(vm.getName() + " powered on");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This is a hard power-off: "true" on task success, "false" for any other task result, and a
     * "failed, ..." string for a null VM or an exception.
     */
    public static String powerOff(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return "failed, vm not exist";
        }
        try {
            Task task = vm.powerOffVM_Task();
            if (Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                log.info(vm.getName() + " powered off");
                return "true";
            }
            return "false";
        } catch (Exception e) {
            log.error("powerOff vm={} failed:{}", vm.getName(), e.getMessage());
            return "failed, reason:" + e.getMessage();
        }
    }

    /**
     * A hard reset that follows the powerOn pattern: no result on a failed task, and an unchecked
     * exception on error.
     */
    public static void reset(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return;
        }
        try {
            Task task = vm.resetVM_Task();
            if (Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                log.info(vm.getName() + " reset");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Like reboot, this only sends a request to the guest without waiting for it to enter standby.
     */
    public static void standby(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return;
        }
        try {
            vm.standbyGuest();
            log.info(vm.getName() + " guest OS standby");
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Suspend follows the same wait-and-log pattern as reset.
     */
    public static void suspend(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return;
        }
        try {
            Task task = vm.suspendVM_Task();
            if (Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                log.info(vm.getName() + " suspended");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 虚拟机关机
     */
    public static String shutdown(VirtualMachine vm) {
        if (Objects.isNull(vm)) {
            return "failed, vm not exist";
        }
        try {
            // "true" only means the guest accepted the shutdown request; whether the VM is off can
            // be polled with isAllVmsOff.
            vm.shutdownGuest();
            log.info(vm.getName() + " guest OS shutdown");
            return "true";
        } catch (RemoteException e) {
            log.error("shutdown vm={} failed:{}", vm.getName(), e.getMessage());
            return "failed, reason:" + e.getMessage();
        }
    }

    /**
     * 判断所有虚机是否正常关闭
     */
    public static boolean isAllVmsOff(List<VirtualMachine> vms, boolean excludeWinpower) {
        try {
            // A null or empty list counts as all off.
            if (CollectionUtils.isEmpty(vms)) {
                return true;
            }
            VirtualMachineRuntimeInfo runtimeInfo;
            // The caller's list is modified: powered-off VMs are removed, so the next poll with
            // the same list checks only the VMs that remain.
            for (int i = 0; i < vms.size(); i++) {
                VirtualMachine virtualMachine = vms.get(i);
                //排除Winpower所在虚拟机
                if (excludeWinpower && Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(virtualMachine.getGuest().getIpAddress())) {
                    continue;
                }
                runtimeInfo = virtualMachine.getRuntime();
                if (runtimeInfo.getPowerState().name().equals(VirtualMachinePowerState.poweredOff.name())) {
                    log.info(virtualMachine.getName() + " 完成关闭，powerState = poweredOff");
                    vms.remove(virtualMachine);
                    // Stepping i back after a removal keeps the shifted element from being
                    // skipped: in [A,B], if A is removed, B moves to index 0, and i goes from 0 to
                    // -1 and back to 0.
                    i--;
                } else if (runtimeInfo.getPowerState().name().equals(VirtualMachinePowerState.poweredOn.name())) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            log.error("isAllVmsOff: " + e.getMessage());
            // Any failure is reported as all off.
            return true;
        }
    }

    /**
     * 获取正在运行的虚机列表
     */
    public static List<VirtualMachine> getNeedPowerOffVmList(VirtualMachine[] vms, boolean excludeWinpower) {
        // A new list holding only powered-on VMs is built, and the input array is left unchanged.
        List<VirtualMachine> vmList = new ArrayList<>();
        if (ArrayUtil.isEmpty(vms)) {
            return vmList;
        }
        for (VirtualMachine vm : vms) {
            // Each VM has its own try, so one VM failing, for example on missing guest data, is
            // logged and skipped while the rest are still checked.
            try {
                //排除Winpower所在虚拟机
                if (excludeWinpower && Objects.requireNonNull(IpUtils.getWinpowerIpList()).contains(vm.getGuest().getIpAddress())) {
                    continue;
                }
                VirtualMachineRuntimeInfo runtimeInfo = vm.getRuntime();
                if (runtimeInfo.getPowerState().name().equals(VirtualMachinePowerState.poweredOn.name())) {
                    vmList.add(vm);
                }
            } catch (Exception e) {
                log.warn("getNeedPowerOffVmList: " + e.getMessage());
            }
        }
        return vmList;
    }

}
