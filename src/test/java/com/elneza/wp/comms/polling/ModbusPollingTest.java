package com.elneza.wp.comms.polling;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.po.sysconfig.MonitoringSetting;
import com.elneza.wp.common.core.config.ApplicationConfig;
import com.elneza.wp.common.core.constant.ups.ConnectionType;
import com.elneza.wp.common.core.constant.ups.DeviceType;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.TestAction;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.api.impl.ComPortApiImpl;
import com.elneza.wp.comms.api.impl.CommApiImpl;
import com.elneza.wp.comms.api.impl.DeviceControlApiImpl;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.service.BatteryTestService;
import com.elneza.wp.comms.service.ControlParameterService;
import com.elneza.wp.comms.service.ShutdownService;
import com.elneza.wp.comms.spec.modbus.command.profile.ModbusProfileProvider;
import com.elneza.wp.comms.util.DataUtils;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.ups.ModbusUps;

/**
 * Modbus devices added to polling through CommApi, as the server adds them: protocol 256 over
 * TCP and protocol 257 over RTU on a pty, each against its own Modbus stand-in.
 */
class ModbusPollingTest {

    private final ModbusUps ups = new ModbusUps();
    /**
     * The listener adds to this list while await's condition streams over it from the test thread,
     * so the list is copy-on-write.
     */
    private final List<Object> published = new CopyOnWriteArrayList<>();
    /**
     * Every device built by add, so stop can remove all of them from polling whichever test ran.
     */
    private final List<AssetDeviceDao> devices = new ArrayList<>();
    private AnnotationConfigApplicationContext context;

    @BeforeEach
    void startContext() {
        context = new AnnotationConfigApplicationContext();
        context.register(SpringUtil.class, ApplicationConfig.class, ComPortApiImpl.class, CommApiImpl.class, DeviceControlApiImpl.class,
                ControlParameterService.class, BatteryTestService.class, ShutdownService.class);
        // Objects published as plain payloads arrive wrapped in PayloadApplicationEvent;
        // unwrapping them lets the tests match HistoryEventDao by type.
        context.addApplicationListener(e -> published.add(e instanceof PayloadApplicationEvent<?> p ? p.getPayload() : e));
        context.refresh();
        ModbusProfileProvider.init();
    }

    @AfterEach
    void stop() {
        context.getBean(CommApiImpl.class).removeDevicesFromPollingThreads(devices);
        context.close();
        ups.stop();
    }

    /**
     * Only the fields both tests share are set here, with slave id 1. Callers add the connection
     * details (ip and port, or com port and baud rate) before calling addDevice.
     */
    private AssetDeviceDao add(int protocolId, ConnectionType type) {
        AssetDeviceDao dao = new AssetDeviceDao();
        dao.setId(UUID.randomUUID().toString());
        dao.setAlias("modbus-ups");
        dao.setDeviceType(DeviceType.UPS.getId());
        dao.setProtocolId(protocolId);
        dao.setConnectType(type.getId());
        dao.setSlaveId(1);
        dao.setIsActive(true);
        devices.add(dao);
        return dao;
    }

    /**
     * At most 200 tries 50 ms apart, about 10 s. The condition is checked once more for the
     * assertion, so a late success still passes and a failure carries the message.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).as("condition within 10 s").isTrue();
    }

    /**
     * Returns false until the first poll has stored data for the device. Boxed equals also yields
     * false, not an exception, when a value is missing. Float.equals is exact, so 228.4f must come
     * back as exactly 228.4f.
     */
    private static boolean shows(AssetDeviceDao dao, DataTag tag, float value, WorkMode mode) {
        DeviceData data = DataBuffer.getDeviceDataById(dao.getId());
        return data != null && Float.valueOf(value).equals(DataUtils.getFloatData(tag, data.getRealtime()))
                && Integer.valueOf(mode.getId()).equals(DataUtils.getMode(data));
    }

    @Test
    void tcpDeviceFollowsTheUpsOntoBattery() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ups.startTcp(port);
        AssetDeviceDao dao = add(256, ConnectionType.modbusTcp);
        dao.setIp("127.0.0.1");
        dao.setPort(port);
        MonitoringSetting setting = new MonitoringSetting();
        setting.setModbusTcpPollingInterval(1);
        // Polling interval 1 from the setting; the device's ip and port were set above.
        context.getBean(CommApiImpl.class).addDevice(dao, null, setting);

        ups.setOutputVolt(228.4f);
        await(() -> shows(dao, DataTag.outputVolt1, 228.4f, WorkMode.LineMode));
        // The realtime map holds the remaining battery time as the string "1800", not as a number.
        assertThat(DataBuffer.getDeviceDataById(dao.getId()).getRealtime().get(DataTag.batRemainTime.name())).isEqualTo("1800");

        // Input volts 0 plus the utility-fail flag should give battery mode and then an ACFail
        // history event for this device.
        ups.setInputVolt(0f);
        ups.setUtilityFail(true);
        await(() -> shows(dao, DataTag.inputVolt1, 0f, WorkMode.BatteryMode));
        await(() -> published.stream().anyMatch(e -> e instanceof HistoryEventDao h
                && Long.valueOf(EventCode.ACFail.getId()).equals(h.getEventId()) && dao.getId().equals(h.getDeviceId())));
    }

    @Test
    void rtuDeviceRunsABatteryTest() throws Exception {
        try (SocatPty pty = new SocatPty()) {
            ups.startRtu(pty.device);
            context.getBean(ComPortApiImpl.class).setComPorts(List.of(pty.program));
            AssetDeviceDao dao = add(257, ConnectionType.modbusSerial);
            dao.setComPort(pty.program);
            dao.setBaudRate(19200);
            // A default MonitoringSetting, unlike the TCP test, which sets its polling interval.
            context.getBean(CommApiImpl.class).addDevice(dao, null, new MonitoringSetting());

            await(() -> shows(dao, DataTag.inputVolt1, 230f, WorkMode.LineMode));
            BatteryTestDto dto = new BatteryTestDto();
            dto.setDeviceId(dao.getId());
            dto.setTestAction(TestAction.QuickTest.getId());
            context.getBean(DeviceControlApiImpl.class).executeBatteryTest(dto);

            await(() -> ups.isTestInProgress() && shows(dao, DataTag.inputVolt1, 230f, WorkMode.BatteryTestMode));
        }
    }
}
