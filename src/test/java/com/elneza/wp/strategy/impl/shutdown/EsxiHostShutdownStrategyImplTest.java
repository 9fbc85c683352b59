/*
 * Checks that EsxiHostShutdownStrategyImpl still powers the host off when the earlier step of
 * shutting down its VMs fails. The strategy is built with mocked services and driven against a
 * VSphereStandIn server whose calls list records each host-level task the strategy issues.
 */
package com.elneza.wp.strategy.impl.shutdown;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import com.elneza.wp.bean.dto.shutdown.ShutdownActionDto;
import com.elneza.wp.bean.dto.shutdown.ShutdownDo;
import com.elneza.wp.bean.entity.AssetRemoteDeviceDao;
import com.elneza.wp.businessService.ShutdownLogManager;
import com.elneza.wp.common.core.utils.AesUtils;
import com.elneza.wp.service.AssetRemoteDeviceService;
import com.elneza.wp.service.ShutdownActionService;

import org.junit.jupiter.api.Test;

import standin.vsphere.VSphereStandIn;

class EsxiHostShutdownStrategyImplTest {

    @Test
    void hostIsShutDownEvenWhenShuttingDownItsVmsFails() throws Exception {
        EsxiHostShutdownStrategyImpl strategy = new EsxiHostShutdownStrategyImpl(mock(AssetRemoteDeviceService.class),
                mock(ShutdownActionService.class), mock(ShutdownLogManager.class));
        // Try-with-resources closes the server when the test ends, whatever the result.
        try (VSphereStandIn esxi = new VSphereStandIn(0, "admin", "secret")) {
            AssetRemoteDeviceDao host = new AssetRemoteDeviceDao();
            host.setIp(esxi.host());
            host.setName("esx1.lab");
            host.setUsername("admin");
            // The device row carries its password AES-encrypted, as stored rows do.
            host.setPassword(AesUtils.encrypt("secret"));
            ShutdownActionDto action = new ShutdownActionDto();
            // Requesting the VM shutdown step is what makes the failing path run before the host
            // shutdown.
            action.setIsShutdownVms(true);
            action.setShutdownTimeout(30);
            ShutdownDo shutdownDo = new ShutdownDo();
            shutdownDo.setAssetRemoteDeviceDao(host);
            shutdownDo.setShutdownActionDto(action);

            // the stand-in's VMs report no guest info, so the task that shuts the VMs down fails
            strategy.logImmediateShutdown(shutdownDo, null);

            // The only recorded call is the host shutdown, so the failed VM step neither blocked
            // it nor issued other host tasks.
            assertThat(esxi.calls).containsExactly("ShutdownHost_Task host-1");
        }
    }
}
