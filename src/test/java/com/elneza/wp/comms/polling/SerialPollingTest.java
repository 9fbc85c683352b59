package com.elneza.wp.comms.polling;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.bean.dto.deviceControl.BatteryTestDto;
import com.elneza.wp.bean.entity.AssetDeviceDao;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.model.DeviceData;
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
import com.elneza.wp.comms.spec.qprotocol.command.profile.BrasanexProfileProvider;
import com.elneza.wp.comms.util.DataUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.context.PayloadApplicationEvent;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import standin.ups.QProtocolUps;

/**
 * A Blazer UPS added to polling through CommApi, as the server adds it, against the Q-protocol
 * stand-in: values, the on-battery alarm and a battery test.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SerialPollingTest {

    private SocatPty pty;
    private QProtocolUps ups;
    private AnnotationConfigApplicationContext context;
    /**
     * Filled by the listener while await reads it from the test thread, so the list is
     * copy-on-write.
     */
    private final List<Object> published = new CopyOnWriteArrayList<>();
    /**
     * One device for the whole class; its id is the key for every DataBuffer lookup.
     */
    private final AssetDeviceDao dao = new AssetDeviceDao();

    @BeforeAll
    void addDevice() throws Exception {
        // If socat is missing the assumption aborts here, before any field is set, which is why
        // removeDevice checks each field for null.
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        context = new AnnotationConfigApplicationContext();
        context.register(SpringUtil.class, ComPortApiImpl.class, CommApiImpl.class, DeviceControlApiImpl.class,
                ControlParameterService.class, BatteryTestService.class, ShutdownService.class);
        context.addApplicationListener(e -> published.add(e instanceof PayloadApplicationEvent<?> p ? p.getPayload() : e));
        context.refresh();
        // Profiles are loaded after refresh and before the device is added.
        BrasanexProfileProvider.init();
        // The program end of the pty must be a known port before a device on it is added.
        context.getBean(ComPortApiImpl.class).setComPorts(List.of(pty.program));
        dao.setId(UUID.randomUUID().toString());
        dao.setAlias("ups");
        dao.setDeviceType(DeviceType.UPS.getId());
        dao.setProtocolId(4);
        dao.setConnectType(ConnectionType.serial.getId());
        dao.setComPort(pty.program);
        dao.setBaudRate(2400);
        dao.setIsActive(true);
        // No monitoring setting is passed here, unlike the Modbus test.
        context.getBean(CommApiImpl.class).addDevice(dao, null, null);
    }

    @AfterAll
    void removeDevice() {
        if (context != null) {
            context.getBean(CommApiImpl.class).removeDevicesFromPollingThreads(List.of(dao));
            context.close();
        }
        if (ups != null) {
            ups.stop();
        }
        if (pty != null) {
            pty.close();
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).as("condition within 10 s").isTrue();
    }

    /**
     * Reads DataBuffer afresh on each call; null until the first poll has stored data.
     */
    private DeviceData data() {
        return DataBuffer.getDeviceDataById(dao.getId());
    }

    /**
     * Returns null when nothing has been polled, so the boxed equals in callers is false, not an
     * exception.
     */
    private Float value(DataTag tag) {
        DeviceData data = data();
        return data == null ? null : DataUtils.getFloatData(tag, data.getRealtime());
    }

    private Integer integer(DataTag tag) {
        DeviceData data = data();
        return data == null ? null : DataUtils.getIntegerData(tag, data.getRealtime());
    }

    private boolean inMode(WorkMode mode) {
        // False until data exists, then compares the boxed mode id with the stored mode.
        return data() != null && Integer.valueOf(mode.getId()).equals(DataUtils.getMode(data()));
    }

    @Test
    void polledValuesFollowTheUps() throws Exception {
        ups.setOutputVolt(221.5f);
        await(() -> Float.valueOf(221.5f).equals(value(DataTag.outputVolt1)) && inMode(WorkMode.LineMode));
        assertThat(data().isConnected()).isTrue();
        assertThat(integer(DataTag.loadPercent)).isEqualTo(25);
        ups.setLoadPercent(60);
        ups.setBatteryLevel(87);
        // Both values are changed together and both must show up before the wait ends.
        await(() -> Integer.valueOf(60).equals(integer(DataTag.loadPercent)) && Integer.valueOf(87).equals(integer(DataTag.batCapacity)));
    }

    @Test
    void onBatteryRaisesAcFail() throws Exception {
        ups.setInputVolt(0f);
        ups.setUtilityFail(true);
        // The finally block restores line power even when a wait fails, so the other tests start
        // from line mode.
        try {
            await(() -> inMode(WorkMode.BatteryMode));
            await(() -> published.stream().anyMatch(e -> e instanceof HistoryEventDao h
                    && Long.valueOf(EventCode.ACFail.getId()).equals(h.getEventId()) && dao.getId().equals(h.getDeviceId())));
        } finally {
            ups.setUtilityFail(false);
            ups.setInputVolt(230f);
        }
        // Waits for the next poll to show line mode again before the test ends.
        await(() -> inMode(WorkMode.LineMode));
    }

    @Test
    void batteryTestReachesTheUps() throws Exception {
        await(() -> inMode(WorkMode.LineMode));
        BatteryTestDto dto = new BatteryTestDto();
        dto.setDeviceId(dao.getId());
        dto.setTestAction(TestAction.QuickTest.getId());
        context.getBean(DeviceControlApiImpl.class).executeBatteryTest(dto);
        await(() -> ups.getReceived().contains("T") && inMode(WorkMode.BatteryTestMode));
        ups.setTestInProgress(false);
    }
}
