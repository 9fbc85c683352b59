/*
 * Registers a Q-protocol UPS emulator on a pty pair through the serial search in addUps, then
 * tests schedules over the API with the admin token. The battery-test case adds a run three
 * seconds ahead, finds its job id with jobIdOf, waits for the "T" command to reach the emulator
 * and for the schedule log entry, then resets the emulator's test flag. The refusal case posts a
 * monthly schedule lacking its day and two notification schedules with past times and checks the
 * error messages and codes. logged and jobIdOf are static so other server tests can reuse them
 * with their own token.
 */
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

    /**
     * The date-time form the schedule API takes for dateTimeOfOnce, startTime and endTime.
     */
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
     * True once the list answer's data array is not empty; the exception is wrapped so it can run
     * inside a BooleanSupplier.
     */
    static boolean logged(String token, String path) {
        try {
            return !call("GET", path, token, null).path("data").isEmpty();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Matches on the raw JSON text of deviceIds and returns the first row holding the id; an
     * AssertionError lists all rows when none matches.
     */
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
        // Three seconds ahead keeps the run in the future when the server checks it, yet soon
        // enough for the 15-unit wait below.
        JsonNode answer = call("POST", "/api/v1/scheduleTest/add", token, Map.of("periodType", 1, "testAction", 1,
                "deviceIds", List.of(deviceId), "dateTimeOfOnce", LocalDateTime.now().plusSeconds(3).format(TIME)));
        assertThat(answer.path("code").asText()).as(answer.toString()).isEqualTo("000000");
        String jobId = jobIdOf(token, "/api/v1/scheduleTest/list", deviceId);
        // kept in the database, so the schedule outlives a restart
        assertThat(SpringUtil.getBean(Scheduler.class).getMetaData().isJobStoreSupportsPersistence()).isTrue();

        // The schedule ran once the emulator has received the "T" command.
        await(15, () -> ups.getReceived().contains("T"));
        await(10, () -> logged(token, "/api/v1/log-schedule/test/byJobId?jobId=" + jobId));
        // 1: the test succeeded on every device
        assertThat(call("GET", "/api/v1/log-schedule/test/byJobId?jobId=" + jobId, token, null).path("data").get(0).path("result").asInt()).isEqualTo(1);
        // Clears the emulator's test-in-progress state so it doesn't stay set for the other tests
        // on this UPS.
        ups.setTestInProgress(false);
    }

    @Test
    void invalidScheduleIsRefused() throws Exception {
        // the fields a period needs are checked for that period
        JsonNode monthly = call("POST", "/api/v1/scheduleTest/add", token, Map.of("periodType", 4, "testAction", 1,
                "deviceIds", List.of(deviceId), "startTime", "10:00:00"));
        // periodType 4 demands dayOfMonth, which this body leaves out.
        assertThat(monthly.path("message").asText()).contains("dayOfMonth cannot be null");

        // One minute back makes the once-only time already past.
        String past = LocalDateTime.now().minusMinutes(1).format(TIME);
        JsonNode once = call("POST", "/api/v1/scheduleNotification", token, Map.of("periodType", 1, "content", "c",
                "dateTimeOfOnce", past));
        assertThat(once.path("code").asText()).as(once.toString()).isEqualTo("EJ9008");
        // Both times lie in the past and the end, an hour back, is earlier than the start, a
        // minute back.
        JsonNode range = call("POST", "/api/v1/scheduleNotification", token, Map.of("periodType", 2, "content", "c",
                "notifyTime", "10:00:00", "startTime", past, "endTime", LocalDateTime.now().minusHours(1).format(TIME)));
        assertThat(range.path("code").asText()).isEqualTo("EJ9007");
    }
}
