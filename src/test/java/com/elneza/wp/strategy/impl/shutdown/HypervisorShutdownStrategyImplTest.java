/*
 * Checks HypervisorShutdownStrategyImpl's test run of the maintenance-then-shutdown action for a
 * host managed by vCenter. The strategy finds the vCenter row through
 * AssetRemoteDeviceService.getVcenter and connects with that row's address and credentials, not
 * the host's. It looks up the stored settings for each sub-action through ShutdownActionService,
 * and the test expects maintenance mode to be entered before the host is shut down on the
 * VSphereStandIn server.
 */
package com.elneza.wp.strategy.impl.shutdown;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.enums.shutdown.ShutDownAction;
import com.elneza.wp.common.core.enums.shutdown.ShutdownType;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ShutdownActionService;
import com.vmware.vim25.GuestInfo;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import standin.vsphere.VSphereStandIn;

/** Trying a hypervisor's shutdown action (the strategy's test run) against the vCenter stand-in; the database services are mocks. */
class HypervisorShutdownStrategyImplTest {

    static VSphereStandIn vcenter;
    final AssetRemoteDeviceService assets = mock(AssetRemoteDeviceService.class);
    final ShutdownActionService actions = mock(ShutdownActionService.class);
    /**
     * Each run of this runner creates a context holding only the two mocks, a mocked
     * ShutdownLogManager and the strategy under test.
     */
    final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(AssetRemoteDeviceService.class, () -> assets)
            .withBean(ShutdownActionService.class, () -> actions)
            .withBean(ShutdownLogManager.class, () -> mock(ShutdownLogManager.class))
            .withBean(HypervisorShutdownStrategyImpl.class);

    @BeforeAll
    static void start() throws Exception {
        vcenter = new VSphereStandIn(0, "admin", "secret");
        // Both VMs in the inventory are given a GuestInfo property before any test connects.
        vcenter.inventory.get("vm-1").props().put("guest", new GuestInfo());
        vcenter.inventory.get("vm-2").props().put("guest", new GuestInfo());
    }

    @AfterAll
    static void stop() {
        vcenter.close();
    }

    /**
     * Builds an enabled stored action for the given value, with VM shutdown off and a timeout of
     * 5.
     */
    private static ShutdownActionDao action(ShutDownAction value) {
        ShutdownActionDao action = new ShutdownActionDao();
        action.setActionValue(value.getValue());
        action.setActionStatus(true);
        action.setIsShutdownVms(false);
        action.setShutdownTimeout(5);
        return action;
    }

    @Test
    void testRunOfMaintenanceThenShutdownEntersMaintenanceAndShutsTheHostDown() {
        AssetRemoteDeviceDao vcenterRow = new AssetRemoteDeviceDao();
        vcenterRow.setIp(vcenter.host());
        vcenterRow.setUsername("admin");
        vcenterRow.setPassword(AesUtils.encrypt("secret"));
        AssetRemoteDeviceDao host = new AssetRemoteDeviceDao();
        // This id ties the host to the stubs below and to shutdownId.
        host.setId("hypervisor-1");
        host.setIp("esx1.lab");
        host.setConnectionState("connected");
        // The strategy reaches vCenter through this row; the host's own IP esx1.lab is never
        // connected to.
        when(assets.getVcenter("hypervisor-1")).thenReturn(vcenterRow);
        // The combined action is tried, so the stored settings of both of its parts are stubbed by
        // value; any other value gets Mockito's null.
        when(actions.getShutdownActionDao(eq(ShutDownAction.SHUT_DOWN.getValue()), any(), any())).thenReturn(action(ShutDownAction.SHUT_DOWN));
        when(actions.getShutdownActionDao(eq(ShutDownAction.MAINTENANCE_MODE.getValue()), any(), any()))
                .thenReturn(action(ShutDownAction.MAINTENANCE_MODE));
        ShutdownActionDto tried = new ShutdownActionDto();
        tried.setActionValue(ShutDownAction.MAINTENANCE_MODE_THEN_SHUTDOWN.getValue());
        // shutdownId must match the id used in the getVcenter stub.
        ShutdownDo shutdownDo = ShutdownDo.builder().shutdownId("hypervisor-1").shutdownType(ShutdownType.Hypervisor.getValue())
                .assetRemoteDeviceDao(host).shutdownActionDto(tried).build();

        runner.run(ctx -> {
            ctx.getBean(HypervisorShutdownStrategyImpl.class).logImmediateShutdown(shutdownDo, null);
            // the host power-off is queued on another thread
            for (int i = 0; i < 50 && !vcenter.calls.contains("ShutdownHost_Task host-1"); i++) {
                // Polls up to 50 times at 100 ms, about five seconds, because the power-off is
                // issued from another thread.
                Thread.sleep(100);
            }
            // Exactly these two tasks, in this order: maintenance mode first, then the shutdown of
            // the same host.
            assertThat(vcenter.calls).containsExactly("EnterMaintenanceMode_Task host-1", "ShutdownHost_Task host-1");
        });
    }
}
