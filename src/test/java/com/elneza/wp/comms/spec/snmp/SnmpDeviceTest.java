/*
 * Runs the SNMP search, polling, trap handling, credential switch and v3 credential check against
 * one UpsSnmpAgent, which is started once for the class. The polled device is shared: the first
 * test that calls polledDevice registers it with PollingClientManager, and later tests reuse the
 * DeviceData that DataBuffer holds for it. Any test that changes the agent's values or the polling
 * interval therefore sets them back before it ends. Effects that arrive asynchronously are checked
 * through await, which retries a condition for up to ten seconds.
 */
package com.elneza.wp.comms.spec.snmp;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.DeviceCredentialDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.api.impl.CommApiImpl;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.PollingClientManager;
import com.elneza.wp.comms.polling.SnmpPollingClient;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.polling.handler.SnmpPollingHandler;
import com.elneza.wp.comms.search.config.SearchConfig;
import com.elneza.wp.comms.search.data.SearchData;
import com.elneza.wp.comms.search.task.SnmpSearchTask;
import com.elneza.wp.comms.spec.snmp.protocol.SnmpProtocolProvider;
import com.elneza.wp.comms.util.ConnectionTestUtils;

import java.net.DatagramSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.snmp4j.smi.Integer32;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import standin.snmp.UpsSnmpAgent;

/**
 * The SNMP jobs against the stand-in agent: search, polling, traps and the v3 credential test.
 */
@SpringJUnitConfig(classes = {SpringUtil.class, SnmpPollingHandler.class})
class SnmpDeviceTest {
    // Agent nodes that the polling test writes: the UPS mode and the first output line voltage,
    // both under UpsSnmpAgent.UPS_MIB.
    private static final String MODE = UpsSnmpAgent.UPS_MIB + ".4.1.0";
    private static final String OUTPUT_VOLT = UpsSnmpAgent.UPS_MIB + ".4.4.1.2.1";

    // Shared by every test. device stays null until polledDevice first runs, and stopAgent removes
    // it from polling only if it was set.
    private static UpsSnmpAgent agent;
    private static int trapPort;
    private static AssetDeviceDao device;

    @BeforeAll
    static void startAgent() throws Exception {
        // The SNMP protocol profiles are loaded before any search or poll needs to resolve the
        // agent's protocol.
        SnmpProtocolProvider.init();
        agent = UpsSnmpAgent.start(".1.3.6.1.4.1.99999.1", "standin-ups");
        // Binding port 0 lets the system pick a free UDP port. The socket is closed at once so
        // that the polling's trap listener can bind that port later through pollingSetting.
        try (DatagramSocket socket = new DatagramSocket(0)) {
            trapPort = socket.getLocalPort();
        }
    }

    @AfterAll
    static void stopAgent() {
        // Guarded because no test may have called polledDevice, for example when only the search
        // or credential tests ran.
        if (device != null) {
            PollingClientManager.getInstance().removeDevice(device);
        }
        agent.stop();
    }

    private static DeviceCredentialDao community() {
        DeviceCredentialDao credential = new DeviceCredentialDao();
        credential.setType(2);
        credential.setSnmpVersion(2);
        // Uses the community that the agent accepts, so both the search and the polling get
        // answers.
        credential.setCommunity(UpsSnmpAgent.COMMUNITY);
        return credential;
    }

    // A version-3 credential with the agent's authentication and privacy passwords. Only the user
    // name varies, which lets the credential test tell a known user from an unknown one.
    private static DeviceCredentialDao user(String userName) {
        DeviceCredentialDao credential = new DeviceCredentialDao();
        credential.setType(2);
        credential.setSnmpVersion(3);
        credential.setSecurityLevel(3);
        credential.setUsername(userName);
        credential.setAuthType(2);
        credential.setAuthPassword(UpsSnmpAgent.AUTH_PASSWORD);
        credential.setPrivacyType(2);
        credential.setPrivacyPassword(UpsSnmpAgent.PRIV_PASSWORD);
        return credential;
    }

    // Checks the condition every 50 ms until it holds or ten seconds pass, then asserts it once
    // more, so a timeout fails the test instead of returning quietly.
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    /** Adds the agent as a polled device once, as the program does for a device of type snmp. */
    private static synchronized DeviceData polledDevice() throws InterruptedException {
        // The null check inside the synchronized method registers the device only once. Every call
        // still waits until the buffer holds outputVolt1, which means at least one poll has
        // completed.
        if (device == null) {
            device = agentDevice("snmp-device-1", "SNMP-127.0.0.1");
            DeviceCredentialDao credential = community();
            credential.setDeviceId(device.getId());
            // The credential carries the device's id. The add is asynchronous, so the DeviceData
            // shows up in DataBuffer only later, which is why the await follows.
            PollingClientManager.getInstance().addNewDeviceAsync(device, credential, pollingSetting());
        }
        await(() -> DataBuffer.getDeviceDataById(device.getId()) != null
                && DataBuffer.getDeviceDataById(device.getId()).getRealtime().get("outputVolt1") != null);
        return DataBuffer.getDeviceDataById(device.getId());
    }

    /** A UPS of type snmp on the agent. */
    private static AssetDeviceDao agentDevice(String id, String alias) {
        AssetDeviceDao dao = new AssetDeviceDao();
        dao.setId(id);
        dao.setAlias(alias);
        dao.setDeviceType(DeviceType.UPS.getId());
        dao.setConnectType(ConnectionType.snmp.getId());
        // Protocol id 253 is the one the search test expects for this agent, so the device is
        // polled with the same profile that the search detects.
        dao.setProtocolId(253);
        dao.setIp("127.0.0.1");
        // The device points at the port the agent reports, not at a fixed SNMP port.
        dao.setPort(agent.getPort());
        dao.setIsActive(true);
        return dao;
    }

    /** Polls every second and listens for traps on the test's trap port. */
    private static MonitoringSetting pollingSetting() {
        MonitoringSetting setting = new MonitoringSetting();
        // A one-second interval keeps the awaits short. The trap port is the one reserved in
        // startAgent, which is also where the trap test sends its traps.
        setting.setSnmpPollingInterval(1);
        setting.setSnmpTimeout(2000);
        setting.setSnmpTrapPort(trapPort);
        return setting;
    }

    @Test
    void searchFindsTheAgentAsRfc1628() {
        SearchConfig config = new SearchConfig("user-1");
        config.setIpType(2);
        config.setIps(List.of("127.0.0.1"));
        config.setPort(agent.getPort());
        config.setCredentialDao(community());

        // The task fills the SearchData it is given, and the result is read from what get returns.
        SearchData result = new SnmpSearchTask(config, new SearchData()).get();

        // singleElement fails if the agent is found twice or not at all. Protocol id 253 and the
        // model 'UPS 1000' are what the agent's answers must be mapped to.
        assertThat(result.getDeviceDaoList()).singleElement().satisfies(found -> {
            assertThat(found.getProtocolId()).isEqualTo(253);
            assertThat(found.getModel()).isEqualTo("UPS 1000");
            assertThat(found.getPort()).isEqualTo(agent.getPort());
        });
    }

    @Test
    void pollingShowsTheAgentValuesAndFollowsAChange() throws Exception {
        // Whichever test runs first registers the device here; the others only wait for its first
        // full poll.
        DeviceData data = polledDevice();
        assertThat(data.isConnected()).isTrue();
        // These are the agent's starting values as the polling stores them, all as strings.
        assertThat(data.getRealtime()).containsEntry("outputVolt1", "230.0").containsEntry("outputFreq", "50.0")
                .containsEntry("batRemainTime", "1800").containsEntry("mode", "3");
        assertThat(data.getConfig()).containsEntry("outputPhaseNumber", "1");

        // Writing 5 to the mode node is expected to read back as mode '4', and writing 228 to the
        // voltage node as '228.0'. Both are awaited together, so a poll that caught only one of
        // the changes does not end the wait.
        agent.set(MODE, new Integer32(5));
        agent.set(OUTPUT_VOLT, new Integer32(228));
        await(() -> "4".equals(data.getRealtime().get("mode")) && "228.0".equals(data.getRealtime().get("outputVolt1")));
        // The mode is set back to 3 and awaited, because the other tests reuse the same device and
        // agent.
        agent.set(MODE, new Integer32(3));
        await(() -> "3".equals(data.getRealtime().get("mode")));
    }

    @Test
    void alarmTrapsRaiseAndClearTheirEvent() throws Exception {
        DeviceData data = polledDevice();
        // no poll in between, so only the traps can change the alarm
        SnmpPollingClient.getInstance().updatePollingIntervalAndTimeout(3600, null);
        try {
            // The first trap is expected to add ACFail, and the second, which differs only in its
            // first argument, to remove it. With polling suspended, only these traps can change
            // the alarm.
            agent.sendTrap(3, 7, UpsSnmpAgent.ALARM_ON_BATTERY, trapPort);
            await(() -> EventHandler.containEvent(data.getActiveAlarms(), EventCode.ACFail));
            agent.sendTrap(4, 7, UpsSnmpAgent.ALARM_ON_BATTERY, trapPort);
            await(() -> !EventHandler.containEvent(data.getActiveAlarms(), EventCode.ACFail));
        } finally {
            // Restored in finally, so a failed assertion cannot leave the shared device polled
            // only once an hour for the tests that follow.
            SnmpPollingClient.getInstance().updatePollingIntervalAndTimeout(1, null);
        }
    }

    @Test
    void aCredentialChangedToSnmpStartsPollingWithIt() throws Exception {
        // A second device on the same agent. It is first added with a user-name and password
        // credential, then switched to the community credential through
        // CommApiImpl.updateCredential. Polling with the new credential shows up when outputVolt1
        // reaches the agent's 230.0.
        AssetDeviceDao other = agentDevice("snmp-device-2", "SNMP-2");
        DeviceCredentialDao password = new DeviceCredentialDao();
        password.setType(1);
        password.setUsername("admin");
        password.setPassword("secret");
        password.setDeviceId(other.getId());
        DeviceCredentialDao snmp = community();
        snmp.setDeviceId(other.getId());
        MonitoringSetting setting = pollingSetting();
        PollingClientManager.getInstance().addNewDeviceAsync(other, password, setting);
        try {
            // The switch is made only after the asynchronous add has put this device's data in
            // DataBuffer.
            await(() -> DataBuffer.getDeviceDataById(other.getId()) != null);
            new CommApiImpl().updateCredential(password, snmp, setting);
            await(() -> "230.0".equals(DataBuffer.getDeviceDataById(other.getId()).getRealtime().get("outputVolt1")));
        } finally {
            // Removed in finally so this device is not left polled for the remaining tests.
            PollingClientManager.getInstance().removeDevice(other);
        }
    }

    @Test
    void credentialTestAcceptsTheRightV3UserAndRefusesAnUnknownOne() {
        // The same passwords with an unknown user name must fail, which shows the check depends on
        // the user and not only on reaching the agent.
        assertThat(ConnectionTestUtils.testCredential(user(UpsSnmpAgent.USER), "127.0.0.1", agent.getPort())).isTrue();
        assertThat(ConnectionTestUtils.testCredential(user("nobody"), "127.0.0.1", agent.getPort())).isFalse();
    }
}
