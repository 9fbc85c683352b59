/*
 * Checks VcenterClusterShutdownStrategyImpl's shutdown of one cluster on a VSphereStandIn server
 * that also holds a second cluster. The host rows handed back by AssetRemoteDeviceService include
 * a host of the other cluster, so the tests show that only the target cluster's hosts are powered
 * off, with the critical host that runs vCenter last. They also show that a failed VM migration
 * sets the vCenter's job status back to idle before any host task is issued. The VM steps and all
 * storage are mocks.
 */
package com.elneza.wp.strategy.impl.shutdown;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static standin.vsphere.VSphereStandIn.mor;
import static standin.vsphere.VSphereStandIn.refs;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.JobDeviceStatusService;
import com.elneza.wp.service.ShutdownActionService;
import com.elneza.wp.strategy.executor.VirtualMachineActionExecutor;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.HostSystemPowerState;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.vsphere.VSphereStandIn;

/**
 * Trying a cluster shutdown against the vCenter stand-in with a second cluster; the database services
 * and the VM steps (VirtualMachineActionExecutor) are mocks.
 */
class VcenterClusterShutdownStrategyImplTest {

    static VSphereStandIn vcenter;
    final AssetRemoteDeviceService assets = mock(AssetRemoteDeviceService.class);
    final VirtualMachineActionExecutor vmSteps = mock(VirtualMachineActionExecutor.class);
    final JobDeviceStatusService jobStatus = mock(JobDeviceStatusService.class);
    /**
     * Built by hand from this instance's mocks, so each test gets a new strategy with fresh mocks.
     */
    final VcenterClusterShutdownStrategyImpl strategy = new VcenterClusterShutdownStrategyImpl(assets,
            mock(ShutdownActionService.class), mock(ShutdownLogManager.class), vmSteps, jobStatus);

    @BeforeAll
    static void start() throws Exception {
        vcenter = new VSphereStandIn(0, "admin", "secret");
        // cluster1 holds host-1 (where vCenter runs) and host-2; cluster2 holds host-3
        vcenter.put("domain-c1", "ClusterComputeResource", "name", "cluster1", "host", refs(mor("HostSystem", "host-1"), mor("HostSystem", "host-2")));
        // cluster2 exists only so that host-3 belongs to a different cluster than the one being
        // shut down.
        vcenter.put("domain-c2", "ClusterComputeResource", "name", "cluster2", "host", refs(mor("HostSystem", "host-3")));
        // Only host-2 and host-3 are given a runtime and a parent here: each is powered on,
        // connected and linked back to its cluster.
        for (String[] host : new String[][]{{"host-2", "domain-c1"}, {"host-3", "domain-c2"}}) {
            HostRuntimeInfo runtime = new HostRuntimeInfo();
            runtime.setPowerState(HostSystemPowerState.poweredOn);
            runtime.setConnectionState(HostSystemConnectionState.connected);
            vcenter.put(host[0], "HostSystem", "name", host[0] + ".lab", "runtime", runtime, "parent", mor("ClusterComputeResource", host[1]));
        }
    }

    @AfterAll
    static void stop() {
        vcenter.close();
    }

    private static AssetRemoteDeviceDao row(String id, String name, String morId) {
        AssetRemoteDeviceDao row = new AssetRemoteDeviceDao();
        row.setId(id);
        row.setName(name);
        row.setMorId(morId);
        // Every row, including the vCenter row and the cluster row, points at vc-1 as its root and
        // carries the Hypervisor type.
        row.setRootId("vc-1");
        row.setShutdownType(ShutdownType.Hypervisor.getValue());
        return row;
    }

    @BeforeEach
    void assets() {
        AssetRemoteDeviceDao vcenterRow = row("vc-1", "vcenter", null);
        vcenterRow.setIp(vcenter.host());
        vcenterRow.setUsername("admin");
        vcenterRow.setPassword(AesUtils.encrypt("secret"));
        AssetRemoteDeviceDao criticalHost = row("h-1", "esx1.lab", "host-1");
        List<AssetRemoteDeviceDao> rows = List.of(criticalHost, row("h-2", "host-2.lab", "host-2"), row("h-3", "host-3.lab", "host-3"));
        // Any list query returns all three host rows, host-3 included, so the strategy must filter
        // them by cluster membership for the first test to pass.
        when(assets.list(any(Wrapper.class))).thenReturn(rows);
        // The vCenter row carries the server's address and the AES-encrypted password the strategy
        // connects with.
        when(assets.getById("vc-1")).thenReturn(vcenterRow);
        // host-1 is reported as the critical host, the one expected to be shut down last.
        when(assets.getCriticalHypervisor(any(), any())).thenReturn(criticalHost);
        // Clears the calls left over from the previous test.
        vcenter.calls.clear();
    }

    private void tryShutdown() {
        ShutdownActionDto action = new ShutdownActionDto();
        action.setActionValue(ShutDownAction.SHUT_DOWN.getValue());
        action.setShutdownTimeout(5);
        // Uncritical VMs are not started again, which keeps that step out of these tests.
        action.setIsAutoStartUncriticalVms(false);
        // The target is cluster1, identified by its managed-object id domain-c1.
        strategy.logImmediateShutdown(ShutdownDo.builder().shutdownActionDto(action).assetRemoteDeviceDao(row("c-1", "cluster1", "domain-c1")).build(), null);
    }

    @Test
    void onlyTheHostsOfTheClusterAreShutDownTheVcenterHostLast() {
        tryShutdown();
        // host-3 must be absent, and host-1 must come after host-2.
        assertThat(vcenter.calls).containsExactly("ShutdownHost_Task host-2", "ShutdownHost_Task host-1");
    }

    @Test
    void aFailedMigrationSetsTheVcenterIdleAgain() {
        // The seven-argument migration step throws for any arguments.
        doThrow(new IllegalStateException("vMotion refused")).when(vmSteps).migrateVms(any(), any(), any(), any(), any(), any(), anyInt());
        // The failure reaches the caller as a CustomException, not the original
        // IllegalStateException.
        assertThatThrownBy(this::tryShutdown).isInstanceOf(CustomException.class);
        // The vCenter's status is set back to idle even though the shutdown failed.
        verify(jobStatus).updateStatus("vc-1", "idle");
        // The failure comes before any host task is issued.
        assertThat(vcenter.calls).isEmpty();
    }
}
