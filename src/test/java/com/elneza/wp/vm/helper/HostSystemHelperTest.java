package com.elneza.wp.vm.helper;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.vmware.vim25.HostSystemPowerState;
import com.vmware.vim25.HostRuntimeInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.vsphere.VSphereStandIn;

/** ServiceInstanceHelper, HostSystemHelper and VirtualMachineHelper against the vCenter stand-in. */
class HostSystemHelperTest {

    static VSphereStandIn vcenter;

    @BeforeAll
    static void start() throws Exception {
        vcenter = new VSphereStandIn(0, "admin", "secret");
    }

    @AfterAll
    static void stop() {
        vcenter.close();
    }

    @Test
    void readsHostsAndVms() {
        ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(vcenter.host(), "admin", "secret", false);
        assertThat(HostSystemHelper.getServerInfo(si).getApiType()).isEqualTo("VirtualCenter");
        List<HostSystem> hosts = HostSystemHelper.getHostSystemList(si);
        assertThat(hosts).extracting(HostSystem::getName).containsExactly("esx1.lab");
        assertThat(HostSystemHelper.getHostSystemInfo(hosts.get(0)).getModel()).isEqualTo("esx-standin");
        assertThat(VirtualMachineHelper.getVirtualMachineList(hosts.get(0))).extracting(VirtualMachine::getName).containsExactly("vm1", "vm2");
    }

    @Test
    void wrongPasswordIsAnInvalidAccount() {
        assertThatThrownBy(() -> ServiceInstanceHelper.checkServiceInstance(vcenter.host(), "admin", "wrong", false))
                .isInstanceOf(CustomException.class)
                .hasFieldOrPropertyWithValue("code", ResultCode.USER_INVALID_ACCOUNT.getCode());
    }

    @Test
    void shutdownReachesHostAndVm() {
        ServiceInstance si = ServiceInstanceHelper.checkServiceInstance(vcenter.host(), "admin", "secret", false);
        HostSystem host = HostSystemHelper.getHost(si, "esx1.lab");
        assertThat(VirtualMachineHelper.powerOff(VirtualMachineHelper.getVirtualMachineList(host).get(1))).isEqualTo("true");
        assertThat(HostSystemHelper.shutdown(host, true)).isEqualTo("true");
        assertThat(vcenter.calls).containsExactly("PowerOffVM_Task vm-2", "ShutdownHost_Task host-1");
        assertThat(((VirtualMachineRuntimeInfo) vcenter.inventory.get("vm-2").props().get("runtime")).getPowerState())
                .isEqualTo(VirtualMachinePowerState.poweredOff);
        assertThat(((HostRuntimeInfo) vcenter.inventory.get("host-1").props().get("runtime")).getPowerState())
                .isEqualTo(HostSystemPowerState.poweredOff);
    }
}
