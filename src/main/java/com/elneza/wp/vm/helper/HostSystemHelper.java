/*
 * Static helpers over a vSphere connection that find host systems, read their hardware, config,
 * runtime, network and DNS data, and drive host power and VM auto-start operations. The read
 * getters call one another in chains, and each returns null (or an empty string or false at the
 * outer end) as soon as its input or any intermediate object is null, so callers can pass an
 * unresolved host. Power operations start a vSphere task and block on waitForTask. Most report the
 * result as the string "true", the string "false" or the exception message, while the standby
 * methods throw VmException instead. Auto-start changes read the host's current auto-start config,
 * edit it and push it back through reconfigureAutostart.
 */
package com.elneza.wp.vm.helper;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.elneza.wp.common.core.utils.StreamUtils;
import com.elneza.wp.vm.exception.VmException;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.AutoStartDefaults;
import com.vmware.vim25.AutoStartPowerInfo;
import com.vmware.vim25.AutoStartWaitHeartbeatSetting;
import com.vmware.vim25.HostAutoStartManagerConfig;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostDnsConfig;
import com.vmware.vim25.HostHardwareInfo;
import com.vmware.vim25.HostIpConfig;
import com.vmware.vim25.HostNetworkInfo;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemInfo;
import com.vmware.vim25.HostVMotionInfo;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostAutoStartManager;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import jakarta.validation.constraints.NotNull;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * 宿主机相关
 *
 */
@Slf4j
public class HostSystemHelper {

    /**
     * 获取服务器系统信息
     * @param si si
     * @return AboutInfo
     */
    public static AboutInfo getServerInfo(ServiceInstance si) {
        if (si == null) {
            return null;
        }
        return si.getAboutInfo();
    }

    /**
     * 获取host
     * @param si si
     * @param name name
     * @return HostSystem
     */
    public static HostSystem getHost(ServiceInstance si, String name) {
        if (si == null) {
            return null;
        }

        try {
            Folder rootFolder = si.getRootFolder();

            // Searches the whole inventory under the root folder for a HostSystem whose name
            // equals the argument; any failure during the lookup is logged and turned into null.
            return (HostSystem) new InventoryNavigator(rootFolder).searchManagedEntity("HostSystem", name);
        } catch (Exception e) {
            log.error("getHost failed.", e);
            return null;
        }
    }

    /**
     * 获取宿主机列表
     * @param si si
     * @return List<HostSystem>
     */
    public static List<HostSystem> getHostSystemList(ServiceInstance si) {
        List<HostSystem> hostSystemList = new ArrayList<>();
        if (si == null) {
            return hostSystemList;
        }
        try {
            Folder rootFolder = si.getRootFolder();
            // The {{"HostSystem","name"}} spec selects every HostSystem and fetches only its name
            // property, and the true flag makes the search recurse through all nested folders,
            // datacenters and clusters.
            ManagedEntity[] hosts =  new InventoryNavigator(rootFolder).searchManagedEntities(new String[][]{{"HostSystem", "name"}}, true);
            for (ManagedEntity host : hosts) {
                HostSystem hostSystem = (HostSystem) host;
                hostSystemList.add(hostSystem);
            }
            return hostSystemList;
        } catch (RemoteException e) {
            log.error("getHostSystemList failed.", e);
            // On a remote failure a fresh empty list is returned, so hosts gathered before the
            // error are dropped and callers never see a partial list.
            return new ArrayList<>();
        }
    }

    /**
     * 获取宿主机列表
     * @param clusterComputeResource clusterComputeResource
     * @return List<HostSystem>
     */
    public static List<HostSystem> getHostSystemList(ClusterComputeResource clusterComputeResource) {
        if (Objects.isNull(clusterComputeResource)) {
            return new ArrayList<>();
        }
        HostSystem[] hostSystems = clusterComputeResource.getHosts();
        // Converts the cluster's host array into a list; a null cluster gives an empty list
        // instead.
        return ListUtil.toList(hostSystems);
    }

    /**
     * 获取宿主机硬件信息
     * @param hostSystem hostSystem
     * @return HostHardwareInfo
     */
    public static HostHardwareInfo getHostHardwareInfo(HostSystem hostSystem) {
        if (Objects.isNull(hostSystem)) {
            return null;
        }
        return hostSystem.getHardware();
    }

    /**
     * 获取宿主机信息
     * @param hostSystem hostSystem
     * @return HostSystemInfo
     */
    public static HostSystemInfo getHostSystemInfo(HostSystem hostSystem) {
        // Goes through the hardware getter, so a null host and a host without hardware data both
        // yield null.
        HostHardwareInfo hardwareInfo = getHostHardwareInfo(hostSystem);

        if (Objects.isNull(hardwareInfo)) {
            return null;
        }

        return hardwareInfo.getSystemInfo();
    }

    /**
     * 获取完整配置信息
     * @param hostSystem hostSystem
     * @return HostConfigInfo
     */
    public static HostConfigInfo getHostConfigInfo(HostSystem hostSystem) {
        if (Objects.isNull(hostSystem)) {
            return null;
        }
        return hostSystem.getConfig();
    }

    /**
     * 获取系统信息
     * @param hostSystem hostSystem
     * @return AboutInfo
     */
    public static AboutInfo getAboutInfo(HostSystem hostSystem) {
        HostConfigInfo hostConfigInfo = getHostConfigInfo(hostSystem);

        if (Objects.isNull(hostConfigInfo)) {
            return null;
        }

        return hostConfigInfo.getProduct();
    }

    /**
     * 获取vmotion信息
     * @param hostSystem hostSystem
     * @return HostVMotionInfo
     */
    public static HostVMotionInfo getHostVMotionInfo(HostSystem hostSystem) {
        HostConfigInfo hostConfigInfo = getHostConfigInfo(hostSystem);
        if (Objects.isNull(hostConfigInfo)) {
            return null;
        }
        return hostConfigInfo.getVmotion();
    }

    /**
     * 获取ip配置信息
     * @param hostSystem hostSystem
     * @return HostIpConfig
     */
    public static HostIpConfig getHostIpConfig(HostSystem hostSystem) {
        // Walks host, then config, then vMotion info, then IP config, stopping with null at the
        // first missing link.
        HostVMotionInfo hostVMotionInfo = getHostVMotionInfo(hostSystem);
        if (Objects.isNull(hostVMotionInfo)) {
            return null;
        }
        return hostVMotionInfo.getIpConfig();
    }

    /**
     * vm IP
     * @param hostSystem hostSystem
     * @return String
     */
    public static String getVmIp(HostSystem hostSystem) {
        // Reads the IP address of the host's vMotion IP config, or returns an empty string when
        // any link in that chain is missing.
        HostIpConfig hostIpConfig = getHostIpConfig(hostSystem);
        if (Objects.isNull(hostIpConfig)) {
            return "";
        }
        return hostIpConfig.getIpAddress();
    }

    /**
     * 宿主机是否支持局域网唤醒
     * @param configInfo configInfo
     * @return Boolean
     */
    public static Boolean isWakeOnLanCapable(HostConfigInfo configInfo) {
        if (Objects.isNull(configInfo)) {
            // A null config counts as not capable.
            return false;
        }
        return configInfo.getWakeOnLanCapable();
    }

    /**
     * 是否在维护模式
     * @param hostSystem hostSystem
     * @return Boolean
     */
    public static Boolean isInMaintenanceMode(HostSystem hostSystem) {
        HostRuntimeInfo runtimeInfo = getHostRuntimeInfo(hostSystem);

        if (Objects.isNull(runtimeInfo)) {
            // An unresolved host or missing runtime data is reported as not in maintenance mode,
            // and exitMaintenanceMode relies on this to return "false" early.
            return false;
        }

        return runtimeInfo.isInMaintenanceMode();
    }

    /**
     * 获取宿主机运行时环境
     * @param hostSystem hostSystem
     * @return HostRuntimeInfo
     */
    public static HostRuntimeInfo getHostRuntimeInfo(HostSystem hostSystem) {
        if (Objects.isNull(hostSystem)) {
            return null;
        }
        return hostSystem.getRuntime();
    }

    /**
     * 获取网络配置信息
     * @param hostSystem hostSystem
     * @return HostNetworkInfo
     */
    public static HostNetworkInfo getHostNetworkInfo(HostSystem hostSystem) {
        HostConfigInfo hostConfigInfo = getHostConfigInfo(hostSystem);
        if (Objects.isNull(hostConfigInfo)) {
            return null;
        }
        return hostConfigInfo.getNetwork();
    }

    /**
     * 获取DNS配置信息
     * @param hostSystem hostSystem
     * @return HostDnsConfig
     */
    public static HostDnsConfig getHostDnsConfig(HostSystem hostSystem) {
        HostNetworkInfo hostNetworkInfo = getHostNetworkInfo(hostSystem);
        if (Objects.isNull(hostNetworkInfo)) {
            return null;
        }
        return hostNetworkInfo.getDnsConfig();
    }

    /**
     * 获取带域名的主机名 (主机名.域名)
     * @param hostSystem hostSystem
     * @return String
     */
    public static String getHostNameByVirtualCenter(HostSystem hostSystem) {
        HostDnsConfig hostDnsConfig = getHostDnsConfig(hostSystem);
        if (Objects.isNull(hostDnsConfig)) {
            return "";
        }
        // Joins host name and domain with a dot, e.g. host name "esx01" and domain "lab.local"
        // give "esx01.lab.local"; the domain is read from the public field, not through a getter.
        return hostDnsConfig.getHostName() + "." + hostDnsConfig.domainName;
    }

    /**
     * ESXI 显示的主机名
     * @param hostSystem hostSystem
     * @return String
     */
    public static String getHostName(HostSystem hostSystem) {
        HostDnsConfig hostDnsConfig = getHostDnsConfig(hostSystem);
        if (Objects.isNull(hostDnsConfig)) {
            return "";
        }
        return hostDnsConfig.getHostName();
    }

    /**
     * 关闭宿主机
     * @param hostSystem hostSystem
     * @param force force true:即使处于维护模式也强制关机
     * @return String true 成功 false 失败 , 其它 异常
     */
    public static String shutdown(HostSystem hostSystem, boolean force) {
        try {
            // force goes straight to the shutdown task; the call blocks until the task finishes,
            // and any end state other than success maps to "false".
            Task task = hostSystem.shutdownHost_Task(force);
            if (!Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                return "false";
            }
            log.info(hostSystem.getName() + " shutdown");
            return "true";
        } catch (Exception e) {
            log.error("shutdown hostSystem failed:", e);
            // Errors come back as the exception message rather than "true" or "false", so callers
            // must treat any other string as an error.
            return e.getMessage();
        }
    }

    /**
     * 宿主机进入维护模式
     * @param hostSystem hostSystem
     * @param timeout timeout 超时时间，秒，为null时默认30
     * @param evacuatePoweredOffVms true:将关闭的VM也撤离
     * @return String true 成功 false 失败 , 其它 异常
     */
    public static String enterMaintenanceMode(HostSystem hostSystem , Integer timeout, boolean evacuatePoweredOffVms) {
        // Timeout is in seconds and null falls back to 30, e.g. null sends 30 to the task while
        // 120 sends 120.
        int defaultTimeout = 30;
        if (Objects.nonNull(timeout)) {
            defaultTimeout = timeout;
        }

        try {
            Task task = hostSystem.enterMaintenanceMode(defaultTimeout, evacuatePoweredOffVms);
            if (!Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                return "false";
            }
            log.info(hostSystem.getName() + " enter maintenance mode");
            return "true";
        } catch (Exception e) {
            log.error("enter Maintenance Mode failed:", e);
            return e.getMessage();
        }
    }

    /**
     * 宿主机退出维护模式
     * @param hostSystem hostSystem
     * @param timeout timeout 超时时间，秒
     * @return String
     */
    public static String exitMaintenanceMode(HostSystem hostSystem, Integer timeout) {
        // Skips the task entirely when the host is not in maintenance mode or its state cannot be
        // read, returning "false" without calling vSphere.
        if (Boolean.FALSE.equals(isInMaintenanceMode(hostSystem))) {
            return "false";
        }
        int defaultTimeout = 30;
        if (Objects.nonNull(timeout)) {
            defaultTimeout = timeout;
        }

        try {
            Task task = hostSystem.exitMaintenanceMode(defaultTimeout);
            if (!Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                return "false";
            }
            log.info(hostSystem.getName() + " exit maintenance mode");
            return "true";
        } catch (Exception e) {
            log.error("exit Maintenance Mode failed:", e);
            return e.getMessage();
        }
    }

    /**
     * Puts the host into standby, waiting up to the timeout (default 30 seconds). A null host is
     * silently ignored, while a failed task or any exception surfaces as VmException.
     */
    public static void enterStandbyMode(HostSystem hostSystem, Integer timeout, boolean evacuatePoweredOffVms) {
        int defaultTimeout = 30;
        if (Objects.nonNull(timeout)) {
            defaultTimeout = timeout;
        }
        if (Objects.isNull(hostSystem)) {
            return;
        }
        try {
            Task task = hostSystem.powerDownHostToStandBy(defaultTimeout, evacuatePoweredOffVms);
            if (!Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                throw new VmException(hostSystem.getName() + " enter standby mode failed");
            }
            log.info(hostSystem.getName() + " enter standby mode");
        } catch (VmException e) {
            // Rethrown untouched so the failed-task exception raised above is not caught by the
            // generic handler and wrapped a second time.
            throw e;
        } catch (Exception e) {
            log.error("enter Standby Mode failed:", e);
            throw new VmException(e.getMessage());
        }
    }

    /**
     * Mirrors enterStandbyMode for powering the host back up: a null host is ignored, and a
     * failure is raised as VmException carrying the host name or the cause's message.
     */
    public static void exitStandbyMode(HostSystem hostSystem, Integer timeout) {
        int defaultTimeout = 30;
        if (Objects.nonNull(timeout)) {
            defaultTimeout = timeout;
        }
        if (Objects.isNull(hostSystem)) {
            return;
        }
        try {
            Task task = hostSystem.powerUpHostFromStandBy(defaultTimeout);
            if (!Objects.equals(task.waitForTask(), Task.SUCCESS)) {
                throw new VmException(hostSystem.getName() + " exit standby mode failed");
            }
            log.info(hostSystem.getName() + " exit standby mode");
        } catch (VmException e) {
            throw e;
        } catch (Exception e) {
            log.error("exit Standby Mode failed:", e);
            throw new VmException(e.getMessage());
        }
    }

    /**
     * 对关键和非关键VM设置自动启动和自动停止
     * @param criticalVms 关键vms，停止动作为shutdown
     * @param unCriticalVms 非关键vms，停止动作为powerOff
     * @param order 序号
     * @param hostSystem 宿主机信息
     * @param autoStartDefaults 宿主机自动启动配置,可为null
     * @return true/false,异常信息
     */
    public static String doAutoStartStopVm(List<VirtualMachine> criticalVms, List<VirtualMachine> unCriticalVms, Integer order,
                                           HostSystem hostSystem, AutoStartDefaults autoStartDefaults) {
        // Returns early only when both lists are null or empty; one non-empty list is enough to
        // proceed.
        if (CollectionUtils.isEmpty(criticalVms) && CollectionUtils.isEmpty(unCriticalVms)) {
            log.warn("doAutoStartStopVm failed, vm is null");
            return "false,vm is null";
        }

        // AutoStartManager
        HostAutoStartManager autoStartMgr = getAutoStartManager(hostSystem);

        // 获取AutoStartManagerConfig
        HostAutoStartManagerConfig autoStartConfig = autoStartMgr.getConfig();
        // 已有的自动启停配置
        AutoStartPowerInfo[] existPowerInfoArray = autoStartConfig.getPowerInfo();
        // Existing per-VM entries are kept only for lookup by VM. The list from
        // Arrays.stream(...).toList() cannot be modified, and it is never added to.
        List<AutoStartPowerInfo> existPowerInfoList = new ArrayList<>();
        if (ArrayUtil.isNotEmpty(existPowerInfoArray)) {
            existPowerInfoList = Arrays.stream(autoStartConfig.getPowerInfo()).toList();
        }

        // Only VMs from the two arguments go into this list, and it becomes the whole powerInfo
        // array of the submitted config, so entries for other VMs are not carried into it.
        List<AutoStartPowerInfo> powerInfoList = new ArrayList<>();

        try {
            // 先关键vm
            if (CollectionUtils.isNotEmpty(criticalVms)) {
                // Critical VMs are appended first with stop action shutdown, then non-critical
                // ones with powerOff, and every VM gets the same order value. A VM in both lists
                // gets two entries, the later one with powerOff.
                appendPowerInfoList(criticalVms, order, existPowerInfoList, powerInfoList, "shutdown");
            }

            // 再处理非关键vm
            if (CollectionUtils.isNotEmpty(unCriticalVms)) {
                appendPowerInfoList(unCriticalVms, order, existPowerInfoList, powerInfoList, "powerOff");
            }

            AutoStartPowerInfo[] newPowerInfo = ArrayUtil.toArray(powerInfoList, AutoStartPowerInfo.class);
            // Changes stay in the fetched config object until reconfigureAutostart sends it to the
            // host.
            autoStartConfig.setPowerInfo(newPowerInfo);

            // 设置默认信息
            if (Objects.nonNull(autoStartDefaults)) {
                // With null defaults, the defaults already in the fetched config are sent back
                // unchanged.
                autoStartConfig.setDefaults(autoStartDefaults);
            }

            autoStartMgr.reconfigureAutostart(autoStartConfig);

            return "true";
        } catch (Exception e) {
            log.error("doAutoStartStopVms error:", e);
            // The result is "true" or "false,<message>"; a failure to obtain the auto-start
            // manager happens before the try and is thrown as VmException instead.
            return "false," + e.getMessage();
        }
    }

    /**
     * 自动停止
     */
    public static void autoStartPowerOff(HostSystem hostSystem) {
        HostAutoStartManager autoStartMgr = getAutoStartManager(hostSystem);
        try {
            // Asks the host to stop its VMs according to the current auto-start settings; remote
            // errors become an unchecked RuntimeException.
            autoStartMgr.autoStartPowerOff();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * 自动启动
     */
    public static void autoStartPowerOn(HostSystem hostSystem) {
        HostAutoStartManager autoStartMgr = getAutoStartManager(hostSystem);
        try {
            // Asks the host to start its VMs according to the current auto-start settings; remote
            // errors become an unchecked RuntimeException.
            autoStartMgr.autoStartPowerOn();
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the host-wide auto-start defaults from the current config; a remote failure while
     * getting the manager throws VmException.
     */
    public static AutoStartDefaults getAutoStartDefaults(HostSystem hostSystem) {
        HostAutoStartManager autoStartMgr = getAutoStartManager(hostSystem);
        return autoStartMgr.getConfig().getDefaults();
    }

    /**
     * Resubmits the current config with only its defaults replaced, so the existing per-VM entries
     * are sent back as they are; the result is "true" or "false,<message>".
     */
    public static String setAutoStartDefaults(HostSystem hostSystem, @NotNull AutoStartDefaults autoStartDefaults) {
        HostAutoStartManager autoStartMgr = getAutoStartManager(hostSystem);
        HostAutoStartManagerConfig config = autoStartMgr.getConfig();
        config.setDefaults(autoStartDefaults);
        try {
            autoStartMgr.reconfigureAutostart(config);
        } catch (Exception e) {
            log.error("设置自动管理配置失败:{}", e.getMessage());
            return "false," + e.getMessage();
        }
        return "true";
    }

    /**
     * 宿主机上的虚拟机
     */
    public static VirtualMachine[] getVms(HostSystem hostSystem) {
        try {
            // Remote errors are rethrown as VmException carrying only the message.
            return hostSystem.getVms();
        } catch (RemoteException e) {
            throw new VmException(e.getMessage());
        }
    }

    /**
     * Every auto-start method gets its manager through here, and a RemoteException is wrapped in
     * VmException so callers need no checked handling.
     */
    private static HostAutoStartManager getAutoStartManager(HostSystem hostSystem) {
        try {
            return hostSystem.getHostAutoStartManager();
        } catch (RemoteException e) {
            throw new VmException(e.getMessage());
        }
    }

    /**
     * For each VM, reuses the host's existing entry, keeping its start order, delay and heartbeat
     * setting, or builds a new one; either way it then sets start action powerOn and the given
     * stop action. E.g. order 2 and a VM with no entry give startOrder 2, startDelay 0 and
     * waitForHeartbeat no.
     */
    private static void appendPowerInfoList(List<VirtualMachine> vms, Integer order, List<AutoStartPowerInfo> existPowerInfoList,
                                            List<AutoStartPowerInfo> powerInfoList, String stopAction) {
        for (VirtualMachine vm : vms) {
            // 验证是否存在
            AutoStartPowerInfo existPowerInfo = StreamUtils.findFirstValue(existPowerInfoList, p -> Objects.equals(vm.getMOR().val, p.getKey().val));

            AutoStartPowerInfo autoStartPowerInfo = new AutoStartPowerInfo();
            if (Objects.nonNull(existPowerInfo)) {
                // An existing entry is changed in place, so it keeps its key and timing but takes
                // the new actions.
                autoStartPowerInfo = existPowerInfo;
            } else {
                autoStartPowerInfo.setKey(vm.getMOR());
                autoStartPowerInfo.setStartOrder(order);
                autoStartPowerInfo.setStartDelay(0);
                autoStartPowerInfo.setWaitForHeartbeat(AutoStartWaitHeartbeatSetting.no);
            }
            autoStartPowerInfo.setStartAction("powerOn");
            autoStartPowerInfo.setStopAction(stopAction);

            powerInfoList.add(autoStartPowerInfo);
        }
    }
}
