/*
 * Tests WakeOnLanManager with mocked services, sending wake packets to a WolListener bound on
 * loopback. Before each test a Spring context is built whose wol.address and wol.port point at
 * that listener, with SpringUtil registered so that lookups through it see this context. WOL
 * logging is switched on, so each wake attempt reaches the mocked log service.
 */
package com.elneza.wp.common.core.utils;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.WakeOnLanDao;
import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.bean.po.sysconfig.IsLogSetting;
import com.elneza.wp.businessService.WakeOnLanManager;
import com.elneza.wp.service.IWolLogService;
import com.elneza.wp.service.SysConfigService;
import com.elneza.wp.service.WakeOnLanService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;

import standin.wol.WolListener;

class WakeOnLanUtilTest {
    private final WakeOnLanService wakeOnLanService = mock(WakeOnLanService.class);
    private final SysConfigService sysConfigService = mock(SysConfigService.class);
    private final IWolLogService wolLogService = mock(IWolLogService.class);
    /**
     * Built directly from the three mocks; no Spring wiring is involved.
     */
    private final WakeOnLanManager manager = new WakeOnLanManager(wakeOnLanService, sysConfigService, wolLogService);
    private WolListener listener;
    private GenericApplicationContext context;

    @BeforeEach
    void start() throws Exception {
        // Port 0 binds a free port, which the context then publishes as wol.port.
        listener = new WolListener(0);
        context = new GenericApplicationContext();
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("wol",
                Map.of("wol.address", "127.0.0.1", "wol.port", String.valueOf(listener.getPort()))));
        context.registerBean(SpringUtil.class);
        // Refreshing is needed before SpringUtil can serve the context's environment.
        context.refresh();
        IsLogSetting logSetting = new IsLogSetting();
        logSetting.setIsWolLogged(true);
        // With isWolLogged true, every MAC tried is saved as a WolLogDao.
        when(sysConfigService.getConfig(IsLogSetting.class)).thenReturn(logSetting);
    }

    @AfterEach
    void stop() {
        listener.close();
        context.close();
    }

    @Test
    void testWakeReachesHostAndLogsEachMac() throws Exception {
        // One well-formed MAC in lowercase with dashes, and one too short to be a MAC.
        String failed = manager.wakeAndLogMacs(List.of("00-11-22-aa-bb-cc", "00:11:22"));

        // The packet carries the MAC in colon form with upper-case hex, whatever form it was given
        // in.
        assertThat(listener.nextMac(2000)).isEqualTo("00:11:22:AA:BB:CC");
        // The returned text starts with the failing MAC followed by a space and leaves out the MAC
        // that worked.
        assertThat(failed).startsWith("00:11:22 ").doesNotContain("aa-bb-cc");
        ArgumentCaptor<WolLogDao> logs = ArgumentCaptor.forClass(WolLogDao.class);
        // Exactly one log per MAC, in input order: true for the sent one, false for the short one.
        verify(wolLogService, times(2)).save(logs.capture());
        assertThat(logs.getAllValues()).extracting(WolLogDao::getResult).containsExactly(true, false);
    }

    @Test
    void scheduledWakeSendsEnabledDevicesOnlyWhenFlagged() throws Exception {
        when(wakeOnLanService.getNeedWakeOnLanFlag()).thenReturn(true);
        // The first device is disabled, the second enabled.
        when(wakeOnLanService.list()).thenReturn(List.of(device("00:00:00:00:00:01", false), device("00:00:00:00:00:02", true)));

        manager.wakeScheduledDevices();

        assertThat(listener.nextMac(2000)).isEqualTo("00:00:00:00:00:02");
        // Nothing else arrives within 300 ms, so the disabled device was skipped.
        assertThat(listener.nextMac(300)).isNull();
        // The flag is cleared after a scheduled run.
        verify(wakeOnLanService).setNeedWakeOnLanFlag(false);
    }

    private static WakeOnLanDao device(String mac, boolean enabled) {
        WakeOnLanDao device = new WakeOnLanDao();
        device.setMac(mac);
        device.setIsEnabled(enabled);
        // Delay 0, so the scheduled wake sends without waiting.
        device.setDelay(0);
        return device;
    }
}
