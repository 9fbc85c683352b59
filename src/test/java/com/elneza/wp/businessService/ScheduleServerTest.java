package com.elneza.wp.businessService;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.ServerTest;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.data.DataBuffer;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.quartz.Scheduler;

import standin.ups.QProtocolUps;

/**
 * Schedules through the running server against the Q-protocol UPS stand-in, found by a serial
 * search as a user adds it: a battery test runs at its time and is logged; an invalid schedule or
 * one in the past is refused. The scheduled shutdown is in ShutdownServerTest.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScheduleServerTest extends ServerTest {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SocatPty pty;
    private QProtocolUps ups;
    private String token;
    private String deviceId;

    @BeforeAll
    void addUps() throws Exception {
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        token = login("admin", "admin");
        deviceId = searchUps(token, pty.program).getAssetDeviceDao().getId();
    }

    @AfterAll
    void removeUps() {
        if (ups != null) {
            ups.stop();
            pty.close();
        }
    }

    /**
     * Adds the UPS on a serial port as a user does (the port by name, then a serial search) and
     * waits until it is polled.
     */
    static DeviceData searchUps(String token, String port) throws Exception {
        call("POST", "/api/v1/comPort/add?portName=" + port, token, null);
        // The search made at the first start, or by another test, may still run: the server
        // refuses a second one until then.
        JsonNode answer = null;
        for (int i = 0; i < 60 && !(answer != null && "000000".equals(answer.path("code").asText())); i++) {
            Thread.sleep(i == 0 ? 0 : 1000);
            answer = call("POST", "/api/v1/assetDevice/search", token, Map.of("type", 1, "deviceType", 1, "comPorts", List.of(port)));
        }
        assertThat(answer.path("code").asText()).as(answer.toString()).isEqualTo("000000");
        await(60, () -> DataBuffer.getAll().stream().anyMatch(d -> d.getAssetDeviceDao() != null && port.equals(d.getAssetDeviceDao().getComPort())
                && d.isConnected() && d.getControlSupported() != null));
        return DataBuffer.getAll().stream().filter(d -> port.equals(d.getAssetDeviceDao().getComPort())).findFirst().orElseThrow();
    }

    static boolean logged(String token, String path) {
        try {
            return !call("GET", path, token, null).path("data").isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void await(int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < seconds * 4 && !condition.getAsBoolean(); i++) {
            Thread.sleep(250);
        }
        assertThat(condition.getAsBoolean()).as("condition within %d s", seconds).isTrue();
    }

    static String jobIdOf(String token, String list, String deviceId) throws Exception {
        JsonNode rows = call("GET", list + "?pageNum=1&pageSize=50", token, null).path("data");
        for (JsonNode row : rows) {
            if (row.path("deviceIds").toString().contains(deviceId)) {
                return row.path("jobId").asText();
            }
        }
        throw new AssertionError("no schedule in " + rows);
    }

    @Test
    @Order(1)
    void batteryTestRunsAtItsTimeAndIsLogged() throws Exception {
        JsonNode answer = call("POST", "/api/v1/scheduleTest/add", token, Map.of("periodType", 1, "testAction", 1,
                "deviceIds", List.of(deviceId), "dateTimeOfOnce", LocalDateTime.now().plusSeconds(3).format(TIME)));
        assertThat(answer.path("code").asText()).as(answer.toString()).isEqualTo("000000");
        String jobId = jobIdOf(token, "/api/v1/scheduleTest/list", deviceId);
        // kept in the database, so the schedule outlives a restart
        assertThat(SpringUtil.getBean(Scheduler.class).getMetaData().isJobStoreSupportsPersistence()).isTrue();

        await(15, () -> ups.getReceived().contains("T"));
        await(10, () -> logged(token, "/api/v1/log-schedule/test/byJobId?jobId=" + jobId));
        // 1: the test succeeded on every device
        assertThat(call("GET", "/api/v1/log-schedule/test/byJobId?jobId=" + jobId, token, null).path("data").get(0).path("result").asInt()).isEqualTo(1);
        ups.setTestInProgress(false);
    }

    @Test
    void invalidScheduleIsRefused() throws Exception {
        // the fields a period needs are checked for that period
        JsonNode monthly = call("POST", "/api/v1/scheduleTest/add", token, Map.of("periodType", 4, "testAction", 1,
                "deviceIds", List.of(deviceId), "startTime", "10:00:00"));
        assertThat(monthly.path("message").asText()).contains("dayOfMonth cannot be null");

        String past = LocalDateTime.now().minusMinutes(1).format(TIME);
        JsonNode once = call("POST", "/api/v1/scheduleNotification", token, Map.of("periodType", 1, "content", "c",
                "dateTimeOfOnce", past));
        assertThat(once.path("code").asText()).as(once.toString()).isEqualTo("EJ9008");
        JsonNode range = call("POST", "/api/v1/scheduleNotification", token, Map.of("periodType", 2, "content", "c",
                "notifyTime", "10:00:00", "startTime", past, "endTime", LocalDateTime.now().minusHours(1).format(TIME)));
        assertThat(range.path("code").asText()).isEqualTo("EJ9007");
    }
}
