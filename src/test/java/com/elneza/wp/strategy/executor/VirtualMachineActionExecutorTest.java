package com.elneza.wp.strategy.executor;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.service.AssetOriginalConfigService;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.vm.helper.HostSystemHelper;
import com.elneza.wp.vm.helper.ServiceInstanceHelper;
import com.elneza.wp.vm.helper.VirtualMachineHelper;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import standin.vsphere.VSphereStandIn;

/**
 * Drives VirtualMachineActionExecutor.migrateVms against a VSphereStandIn that holds the host
 * esx1.lab and a VM whose power state the test sets to poweredOff. The migration is expected to
 * fail without any call being recorded by the vcenter object. The ShutdownLogManager mock is
 * passed to the executor and also registered in a small context together with SpringUtil, so a
 * lookup through SpringUtil gets the same mock. The test verifies exactly one saveLog with
 * 'false', 0 and the reason clusterShutdown;poweredOffMigrateException, and no other call on the
 * mock.
 */
class VirtualMachineActionExecutorTest {

    @Test
    void failedMigrationOfAPoweredOffVmIssuesNoPowerOff() throws Exception {
        ShutdownLogManager logs = mock(ShutdownLogManager.class);
        VirtualMachineActionExecutor executor = new VirtualMachineActionExecutor(logs, mock(AssetRemoteDeviceService.class),
                mock(AssetOriginalConfigService.class));
        try (VSphereStandIn vcenter = new VSphereStandIn(0, "admin", "secret"); GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(SpringUtil.class);
            context.registerBean(ShutdownLogManager.class, () -> logs);
            context.refresh();
            ((VirtualMachineRuntimeInfo) vcenter.inventory.get("vm-1").props().get("runtime"))
                    .setPowerState(VirtualMachinePowerState.poweredOff);
            ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(vcenter.host(), "admin", "secret", false);
            HostSystem host = HostSystemHelper.getHost(si, "esx1.lab");
            VirtualMachine vm = VirtualMachineHelper.getVirtualMachineList(host).getFirst();
            AssetRemoteDeviceDao vmAsset = new AssetRemoteDeviceDao();
            vmAsset.setName("vm1");
            vmAsset.setMorId("vm-1");
            AssetRemoteDeviceDao hostAsset = new AssetRemoteDeviceDao();
            hostAsset.setName("esx1.lab");

            executor.migrateVms(si, List.of(vm), List.of(vmAsset), hostAsset, host, new ShutdownDo(), 30);

            assertThat(vcenter.calls).isEmpty();
            verify(logs).saveLog(eq(vmAsset), any(), eq("false"), eq(0), eq("clusterShutdown;poweredOffMigrateException"), isNull());
            verifyNoMoreInteractions(logs);
        }
    }
}
