/*
 * Static helpers that find vSphere clusters and read or change their HA (DAS) and DRS settings
 * through the VI Java API. The read methods fetch the cluster's ClusterConfigInfo once and pull
 * out one section, passing null back up when the cluster or any step is missing. The write methods
 * build a ClusterConfigSpec that holds only the section being changed and submit it with
 * reconfigureCluster_Task. The returned Task is never waited on, so a success result only means
 * the request was sent without a RemoteException. Callers get failures in three ways: as a
 * boolean, as a string starting with "false, ", or only in the log.
 */
package com.elneza.wp.vm.helper;

import cn.hutool.core.util.ArrayUtil;

import com.elneza.wp.common.core.utils.CollectionUtils;
import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ClusterConfigInfo;
import com.vmware.vim25.ClusterConfigSpec;
import com.vmware.vim25.ClusterDasConfigInfo;
import com.vmware.vim25.ClusterDasVmConfigInfo;
import com.vmware.vim25.ClusterDasVmConfigSpec;
import com.vmware.vim25.ClusterDasVmSettings;
import com.vmware.vim25.ClusterDrsConfigInfo;
import com.vmware.vim25.DrsBehavior;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

/**
 * @description: 集群操作工具类
 */
@Slf4j
public class ClusterHelper {

    /**
     * Mode strings that changeDrs compares with equals; each is spelled like the DrsBehavior
     * constant it maps to.
     */
    public static final String DRS_MANUAL = "manual";

    public static final String DRS_FULLY_AUTOMATED = "fullyAutomated";

    public static final String DRS_PARTIALLY_AUTOMATED = "partiallyAutomated";

    /**
     * Searches the whole inventory from the root folder for a cluster with this exact name.
     * Returns null when si is null, when no cluster matches, or when the search throws; a thrown
     * error is only logged.
     */
    public static ClusterComputeResource getCluster(ServiceInstance si, String name) {
        if (si == null) {
            return null;
        }
        ClusterComputeResource cluster = null;
        try {
            Folder rootFolder = si.getRootFolder();
            cluster = (ClusterComputeResource) new InventoryNavigator(rootFolder).searchManagedEntity("ClusterComputeResource", name);
        } catch (Exception e) {
            log.error("集群获取失败", e);
        }
        return cluster;
    }

    /**
     * Base getter for the lookups below: a null cluster gives null rather than an exception, and
     * each call fetches the configuration from the server again.
     */
    public static ClusterConfigInfo getClusterConfigInfo(ClusterComputeResource cluster) {
        if (Objects.isNull(cluster)) {
            return null;
        }
        return cluster.getConfiguration();
    }

    /**
     * Gives the same result as getDrsConfig: the DRS section, or null when the cluster or its
     * configuration is null.
     */
    public static ClusterDrsConfigInfo getClusterDrsConfigInfo(ClusterComputeResource cluster) {
        ClusterConfigInfo clusterConfigInfo = getClusterConfigInfo(cluster);
        if (Objects.isNull(clusterConfigInfo)) {
            return null;
        }
        return clusterConfigInfo.getDrsConfig();
    }

    /**
     * Reports false when the cluster, its configuration or its DAS section is missing, so "no
     * data" and "HA off" look the same to callers.
     */
    public static boolean isEnabledHa(ClusterComputeResource cluster) {
        ClusterDasConfigInfo clusterDasConfigInfo = getDasConfig(cluster);
        if (Objects.isNull(clusterDasConfigInfo)) {
            return false;
        }
        return clusterDasConfigInfo.getEnabled();
    }

    public static ClusterDasConfigInfo getDasConfig(ClusterComputeResource cluster) {
        ClusterConfigInfo clusterConfigInfo = getClusterConfigInfo(cluster);
        if (Objects.isNull(clusterConfigInfo)) {
            return null;
        }
        return clusterConfigInfo.getDasConfig();
    }

    /**
     * Sends a spec whose only DAS field set is enabled=true. Returns true once the task is
     * submitted, and false, after logging, on a RemoteException.
     */
    public static boolean enableClusterHa(ClusterComputeResource cluster) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        ClusterDasConfigInfo clusterDasConfigInfo = new ClusterDasConfigInfo();
        clusterDasConfigInfo.setEnabled(true);
        clusterConfigSpec.setDasConfig(clusterDasConfigInfo);
        try {
            // The true flag makes the spec an incremental change, so cluster settings left unset
            // in the spec keep their current values; the same holds for every reconfigure call in
            // this class.
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return true;
        } catch (RemoteException e) {
            log.error("enabled ha error.", e);
            return false;
        }
    }

    /**
     * 设置为集群重要虚拟机
     */
    public static void setCriticalVMs(ClusterComputeResource cluster, List<VirtualMachine> vmList) {
        // A null or empty list returns at once, without any server call.
        if (CollectionUtils.isEmpty(vmList)) {
            return;
        }
        List<ClusterDasVmConfigSpec> dasVmConfigSpecs = new ArrayList<>();
        // Builds one override entry for each VM, keyed by its managed object reference, with HA
        // restart priority "high"; all entries go to the server in a single reconfigure call.
        for (VirtualMachine vm : vmList) {
            ClusterDasVmConfigInfo dasVmConfig = new ClusterDasVmConfigInfo();
            dasVmConfig.setKey(vm.getMOR());
            dasVmConfig.setDasSettings(new ClusterDasVmSettings());
            dasVmConfig.getDasSettings().setRestartPriority("high");
            ClusterDasVmConfigSpec clusterDasVmConfigSpec = new ClusterDasVmConfigSpec();
            // The add operation appends a new per-VM override entry instead of editing an existing
            // one.
            clusterDasVmConfigSpec.setOperation(ArrayUpdateOperation.add);
            clusterDasVmConfigSpec.setInfo(dasVmConfig);
            dasVmConfigSpecs.add(clusterDasVmConfigSpec);
        }

        try {
            ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
            // The spec takes a typed array, so the list is converted here.
            ClusterDasVmConfigSpec[] dasVmConfigSpecArray = ArrayUtil.toArray(dasVmConfigSpecs, ClusterDasVmConfigSpec.class);
            clusterConfigSpec.setDasVmConfigSpec(dasVmConfigSpecArray);
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
        } catch (RemoteException e) {
            // Failure is only logged; callers cannot tell that the overrides were not applied.
            log.error("set Critical VMs error.", e);
        }
    }

    /**
     * 将虚拟机的HA重启优先级设置为高
     */
    public static void setDrsVMs(ClusterComputeResource cluster, List<VirtualMachine> vmList) {
        // Despite its name, this builds exactly the same per-VM HA restart-priority spec as
        // setCriticalVMs and changes no DRS setting.
        if (CollectionUtils.isEmpty(vmList)) {
            return;
        }
        List<ClusterDasVmConfigSpec> dasVmConfigSpecs = new ArrayList<>();
        for (VirtualMachine vm : vmList) {
            ClusterDasVmConfigInfo dasVmConfig = new ClusterDasVmConfigInfo();
            dasVmConfig.setKey(vm.getMOR());
            dasVmConfig.setDasSettings(new ClusterDasVmSettings());
            dasVmConfig.getDasSettings().setRestartPriority("high");
            ClusterDasVmConfigSpec clusterDasVmConfigSpec = new ClusterDasVmConfigSpec();
            clusterDasVmConfigSpec.setOperation(ArrayUpdateOperation.add);
            clusterDasVmConfigSpec.setInfo(dasVmConfig);
            dasVmConfigSpecs.add(clusterDasVmConfigSpec);
        }

        try {
            ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
            ClusterDasVmConfigSpec[] dasVmConfigSpecArray = ArrayUtil.toArray(dasVmConfigSpecs, ClusterDasVmConfigSpec.class);
            clusterConfigSpec.setDasVmConfigSpec(dasVmConfigSpecArray);
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
        } catch (RemoteException e) {
            log.error("set Critical VMs error:", e);
        }
    }

    public static ClusterDrsConfigInfo getDrsConfig(ClusterComputeResource cluster) {
        ClusterConfigInfo clusterConfigInfo = getClusterConfigInfo(cluster);
        if (Objects.isNull(clusterConfigInfo)) {
            return null;
        }
        return clusterConfigInfo.getDrsConfig();
    }

    /**
     * Reports through a string instead of a boolean: "true" on submit, or for example "false,
     * disabled ha error:timeout" when the RemoteException message is "timeout". Nothing is logged.
     */
    public static String disableClusterHa(ClusterComputeResource cluster) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        ClusterDasConfigInfo clusterDasConfigInfo = new ClusterDasConfigInfo();
        clusterDasConfigInfo.setEnabled(false);
        clusterConfigSpec.setDasConfig(clusterDasConfigInfo);
        try {
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return "true";
        } catch (RemoteException e) {
            return "false, disabled ha error:" + e.getMessage();
        }
    }

    /**
     * Sends the caller's DAS section unchanged, so only the fields the caller filled in are
     * altered. The result strings are built the same way as in disableClusterHa.
     */
    public static String setDasConfig(ClusterComputeResource cluster, ClusterDasConfigInfo clusterDasConfigInfo) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        clusterConfigSpec.setDasConfig(clusterDasConfigInfo);
        try {
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return "true";
        } catch (RemoteException e) {
            return "false, disabled ha error:" + e.getMessage();
        }
    }

    /**
     * True only when DRS is enabled and the default VM behaviour is fullyAutomated. A missing
     * cluster, configuration or DRS section gives false.
     */
    public static Boolean isEnabledDrsAndFullAuto(ClusterComputeResource cluster) {
        ClusterDrsConfigInfo clusterDrsConfigInfo = getClusterDrsConfigInfo(cluster);
        if (Objects.isNull(clusterDrsConfigInfo)) {
            return false;
        }
        DrsBehavior defaultVmBehavior = clusterDrsConfigInfo.getDefaultVmBehavior();
        // The behaviours are compared by enum name rather than by reference.
        return clusterDrsConfigInfo.enabled && defaultVmBehavior.name().equals(DrsBehavior.fullyAutomated.name());
    }

    /**
     * 获取集群列表
     */
    public static List<ClusterComputeResource> getClusterList(ServiceInstance si) {
        // Always returns a list: it is empty when si is null, when no cluster exists, or after a
        // logged RemoteException.
        List<ClusterComputeResource> clusterComputeResourceList = new ArrayList<>();
        if (si == null) {
            return clusterComputeResourceList;
        }
        try {
            Folder rootFolder = si.getRootFolder();
            // The {type, property} pair selects every ClusterComputeResource and fetches its name
            // property. The true flag searches nested folders as well, so clusters in any
            // datacenter are found.
            ManagedEntity[] clusters = new InventoryNavigator(rootFolder).searchManagedEntities(
                    new String[][]{
                            {"ClusterComputeResource", "name",}
                    }, true);
            if (clusters.length > 0) {
                for (ManagedEntity me : clusters) {
                    ClusterComputeResource clusterComputeResource = (ClusterComputeResource) me;
                    clusterComputeResourceList.add(clusterComputeResource);
                }
            }
        } catch (RemoteException e) {
            log.error("获取集群列表失败", e);
            return new ArrayList<>();
        }
        return clusterComputeResourceList;
    }

    /**
     * Applies the caller's DRS section as given. Unlike the changeDrs overload that takes the same
     * arguments, it also logs the failure before returning "false, set drs error:" plus the
     * message.
     */
    public static String setDrs(ClusterComputeResource cluster, ClusterDrsConfigInfo clusterDrsConfigInfo) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        clusterConfigSpec.setDrsConfig(clusterDrsConfigInfo);
        try {
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return "true";
        } catch (RemoteException e) {
            log.error("set drs error:", e);
            return "false, set drs error:" + e.getMessage();
        }
    }

    /**
     * Maps the mode to a default behaviour. Any string other than "manual" or "fullyAutomated"
     * falls through to partiallyAutomated, so "auto" gives partiallyAutomated. The enabled flag is
     * not set, so whether DRS is on or off stays as it was.
     */
    public static String changeDrs(ClusterComputeResource cluster, String mode) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        ClusterDrsConfigInfo clusterDrsConfigInfo = new ClusterDrsConfigInfo();
        if (mode.equals(DRS_MANUAL)) {
            clusterDrsConfigInfo.setDefaultVmBehavior(DrsBehavior.manual);
        } else if (mode.equals(DRS_FULLY_AUTOMATED)) {
            clusterDrsConfigInfo.setDefaultVmBehavior(DrsBehavior.fullyAutomated);
        } else {
            clusterDrsConfigInfo.setDefaultVmBehavior(DrsBehavior.partiallyAutomated);
        }
        // Every call also writes a vMotion rate of 5, replacing the cluster's current value
        // whatever mode is chosen.
        clusterDrsConfigInfo.setVmotionRate(5);
        clusterConfigSpec.setDrsConfig(clusterDrsConfigInfo);
        try {
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return "true";
        } catch (RemoteException e) {
            return "false, changeDrs to mode error:" + e.getMessage();
        }
    }

    /**
     * Does the same as setDrs, but logs nothing and reports failure as "false, changeDrs to mode
     * error:" plus the message.
     */
    public static String changeDrs(ClusterComputeResource cluster, ClusterDrsConfigInfo clusterDrsConfigInfo) {
        ClusterConfigSpec clusterConfigSpec = new ClusterConfigSpec();
        clusterConfigSpec.setDrsConfig(clusterDrsConfigInfo);
        try {
            cluster.reconfigureCluster_Task(clusterConfigSpec, true);
            return "true";
        } catch (RemoteException e) {
            return "false, changeDrs to mode error:" + e.getMessage();
        }
    }
}
