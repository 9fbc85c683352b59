/*
 * Checks, through the running server's HTTP API, that the local machine powered by a QProtocolUps
 * is shut down, or spared, as its conditions and the mains state say. The @BeforeAll method starts
 * the UPS on a SocatPty, logs in, finds the UPS, puts this machine on its outlet 0, saves shutdown
 * action 1 and opens the alarm stream that fills pushed. The tests run in @Order sequence, 1 to 6,
 * not source order. They share that setup, the saved conditions and actions, the UPS's power state
 * and the record file. Each test counts recorded shutdowns before it starts and compares later
 * counts against that.
 */
package com.elneza.wp.businessService;

import static com.elneza.wp.businessService.ScheduleServerTest.jobIdOf;
import static com.elneza.wp.businessService.ScheduleServerTest.logged;
import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.ServerTest;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.util.DataUtils;
import com.elneza.wp.common.core.constant.ups.WorkMode;
import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import standin.ssh.SshHostStandin;
import standin.ups.QProtocolUps;

/**
 * The shutdown of this machine when its UPS runs on battery, through the running server: the local
 * machine is powered by the Q-protocol UPS stand-in, has the action "shutdown" and a condition
 * "after N seconds on battery". The stand-in shutdown command (stubs/bin, first on PATH) writes
 * what it is asked to the file named by STANDIN_RECORD.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShutdownServerTest extends ServerTest {

    /**
     * Id of this machine in the asset, condition, action and shutdownNow requests of this class.
     */
    private static final String LOCAL = "00000000-0000-0000-0000-000000000000";
    /**
     * Condition saved by the order 3 and order 4 tests, with limits of 6 s and 3 s.
     */
    private static final String CONDITION = "sdAfterDischargeSeconds";

    /**
     * Set once in powerThisMachineFromTheUps; with the PER_CLASS lifecycle one instance serves
     * every test, so these fields carry over between tests.
     */
    private SocatPty pty;
    private QProtocolUps ups;
    private DeviceData device;
    private String token;
    private Path record;
    /** Lines of the alarm stream that a user's tray or page follows. */
    private final List<String> pushed = new CopyOnWriteArrayList<>();

    /**
     * Non-static because of the PER_CLASS lifecycle. The UPS is started before searchUps so that
     * it is already answering on pty.program when the server searches that port.
     */
    @BeforeAll
    void powerThisMachineFromTheUps() throws Exception {
        // Stops the whole class at once when the variable is missing, rather than letting
        // shutdowns() read a wrong path in every test.
        assertThat(System.getenv("STANDIN_RECORD")).as("STANDIN_RECORD set by the build").isNotBlank();
        record = Path.of(System.getenv("STANDIN_RECORD"));
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        token = login("admin", "admin");
        device = searchUps(token, pty.program);
        // Outlet 0 of the found UPS becomes this machine's power source, which is what the
        // conditions and the onBattery checks depend on.
        ok(call("PUT", "/api/v1/assetRemoteDevice", token, Map.of("assetRemoteDevices",
                List.of(Map.of("id", LOCAL, "powerSourceId", id(), "powerSourceOutlet", 0)))));
        // Action value 1 with a 60 s duration; the order 5 test saves this same action again.
        ok(call("POST", "/api/v1/shutdownAction", token, Map.of("actions",
                List.of(Map.of("shutdownId", LOCAL, "actionValue", 1, "actionStatus", true, "shutdownDuration", 60)))));
        // The stream stays open for the whole class and nothing waits on it. Each line is appended
        // on the HTTP client's thread, which is why pushed is a CopyOnWriteArrayList read by the
        // test thread.
        HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT
                + "/api/v1/alarmSub/connect?id=shutdown-test&ignoreAlarmPopupSetting=true")).build(),
                HttpResponse.BodyHandlers.ofLines()).thenAccept(answer -> answer.body().forEach(pushed::add));
    }

    @AfterAll
    void stopUps() {
        // The null check covers a setup that failed before ups was assigned; the UPS is stopped
        // before its pty is closed.
        if (ups != null) {
            ups.stop();
            pty.close();
        }
    }

    /**
     * Id of the UPS asset, used as powerSourceId in every condition and assignment request.
     */
    private String id() {
        return device.getAssetDeviceDao().getId();
    }

    /**
     * Passes the whole answer as the assertion description, so a failed call shows the server's
     * body. Returns the answer so a call can be checked and read in one expression.
     */
    private static JsonNode ok(JsonNode answer) {
        assertThat(answer.path("code").asText()).as(answer.toString()).isEqualTo("000000");
        return answer;
    }

    /**
     * Posts one enabled condition with the given seconds for this machine on this UPS.
     */
    private JsonNode saveCondition(String name, int seconds) throws Exception {
        return ok(call("POST", "/api/v1/shutdownCondition", token, Map.of("conditions", List.of(Map.of("powerSourceId", id(),
                "shutdownId", LOCAL, "conditionName", name, "conditionValue", seconds, "conditionStatus", true)))));
    }

    /**
     * Returns the first listed row whose conditionName matches, or null when there is none; the
     * order 1 test relies on that null after a delete.
     */
    private JsonNode condition(String name) throws Exception {
        for (JsonNode row : call("GET", "/api/v1/shutdownCondition/list?shutdownId=" + LOCAL + "&powerSourceId=" + id(), token, null).path("data")) {
            if (name.equals(row.path("conditionName").asText())) {
                return row;
            }
        }
        return null;
    }

    /**
     * The checked exception is wrapped so the method can be handed to await as this::isProtected;
     * the other await lambdas in the class wrap their exceptions the same way.
     */
    private boolean isProtected() {
        try {
            return call("GET", "/api/v1/assetRemoteDevice?id=" + LOCAL, token, null).path("data").path("isProtected").asBoolean();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns a condition on or off by its id, repeating its name and both ids; conditionValue is
     * not sent.
     */
    private void setStatus(JsonNode row, boolean on) throws Exception {
        ok(call("PUT", "/api/v1/shutdownCondition", token, Map.of("id", row.path("id").asLong(), "powerSourceId", id(),
                "shutdownId", LOCAL, "conditionName", row.path("conditionName").asText(), "conditionStatus", on)));
    }

    /**
     * Counts only lines that are exactly "shutdown -P now". A missing file gives 0, so a count
     * taken before any shutdown is valid.
     */
    private long shutdowns() throws Exception {
        return Files.exists(record) ? Files.readAllLines(record).stream().filter("shutdown -P now"::equals).count() : 0;
    }

    /**
     * Reads the server's in-process DataBuffer directly instead of going over HTTP. It is true
     * while the UPS device's active alarms include one named OnBattery.
     */
    private boolean onBattery() {
        return DataBuffer.getDeviceDataById(id()).getActiveAlarms().stream().anyMatch(e -> "OnBattery".equals(e.getName()));
    }

    /**
     * Input voltage and the utility-fail flag are always set together: true gives 230 V with the
     * flag cleared, false gives 0 V with the flag set.
     */
    private void power(boolean line) {
        ups.setInputVolt(line ? 230f : 0f);
        ups.setUtilityFail(!line);
    }

    @Test
    @Order(1)
    void conditionsAndActionsAreSavedListedChangedAndRemoved() throws Exception {
        // Value 20 at first; the PUT below raises it to 30 on the same row.
        saveCondition("sdAfterBatteryCapacityLower", 20);
        JsonNode saved = condition("sdAfterBatteryCapacityLower");
        assertThat(saved.path("conditionValue").asInt()).isEqualTo(20);
        assertThat(saved.path("shutdownType").asText()).isEqualTo("LOCAL");
        // Filtering by conditionStatus alone, without powerSourceId, still lists the new
        // condition.
        assertThat(call("GET", "/api/v1/shutdownCondition/list?shutdownId=" + LOCAL + "&conditionStatus=true", token, null)
                .path("data").findValuesAsText("conditionName")).contains("sdAfterBatteryCapacityLower");

        ok(call("PUT", "/api/v1/shutdownCondition", token, Map.of("id", saved.path("id").asLong(), "powerSourceId", id(),
                "shutdownId", LOCAL, "conditionName", "sdAfterBatteryCapacityLower", "conditionValue", 30, "conditionStatus", true)));
        assertThat(condition("sdAfterBatteryCapacityLower").path("conditionValue").asInt()).isEqualTo(30);

        // with every condition disabled this machine is no longer protected
        await(10, this::isProtected);
        // sdByUpsSd is never saved by this class, so the server must already list it. Otherwise
        // condition() returns null and setStatus fails on it.
        JsonNode byUps = condition("sdByUpsSd");
        setStatus(byUps, false);
        Thread.sleep(1000);
        setStatus(saved, false);
        // Protection only drops once both sdByUpsSd and the battery-capacity condition are
        // disabled.
        await(10, () -> !isProtected());
        // Re-enabled so the later tests start with sdByUpsSd on again.
        setStatus(byUps, true);

        ok(call("DELETE", "/api/v1/shutdownCondition?conditionIds=" + saved.path("id").asText(), token, null));
        assertThat(condition("sdAfterBatteryCapacityLower")).isNull();

        // Action 1 from the setup must still be listed after the condition changes.
        JsonNode actions = call("GET", "/api/v1/shutdownAction/list?shutdownId=" + LOCAL, token, null).path("data");
        assertThat(actions.findValuesAsText("actionValue")).contains("1");
    }

    @Test
    @Order(3)
    void lineBackBeforeTheEndCancelsTheShutdown() throws Exception {
        // Limit of 6 s. The order 4 test saves the same condition again with 3 s.
        saveCondition(CONDITION, 6);
        long before = shutdowns();
        power(false);
        try {
            await(15, this::onBattery);
            Thread.sleep(2000);
            // Two seconds into battery power the countdown is running, so shutdownNow reports this
            // machine, and only it, in warnList.
            JsonNode now = ok(call("GET", "/api/v1/shutdownNow?id=" + LOCAL, token, null)).path("data");
            assertThat(now.path("warnList").findValuesAsText("shutdownId")).containsExactly(LOCAL);
        } finally {
            // Line power comes back even when an assertion fails, so the following tests start on
            // mains.
            power(true);
        }
        await(15, () -> !onBattery());
        // Six more seconds on top of the two already spent on battery is past the 6 s limit. An
        // uncancelled countdown would therefore have written a shutdown by now.
        Thread.sleep(6000);
        assertThat(shutdowns()).isEqualTo(before);
    }

    @Test
    @Order(4)
    void onBatteryForNSecondsWarnsThenShutsThisMachineDownAndIsLogged() throws Exception {
        // Limit of 3 s; the reason in the shutdown log below must name this limit.
        saveCondition(CONDITION, 3);
        long before = shutdowns();
        power(false);
        try {
            await(15, this::onBattery);
            // Timing starts when the OnBattery alarm is seen, which can be later than the UPS lost
            // power. For that reason the check below asks for at least 2000 ms rather than the
            // full 3 s.
            long start = System.currentTimeMillis();
            await(20, () -> {
                try {
                    return shutdowns() > before;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertThat(System.currentTimeMillis() - start).as("counted down").isGreaterThanOrEqualTo(2000);
            // The alarm stream must have carried a shutdownWarning line with "isShutdown":true
            // while the countdown ran.
            assertThat(pushed).anyMatch(line -> line.contains("shutdownWarning") && line.contains("\"isShutdown\":true"));
        } finally {
            power(true);
        }
        JsonNode logs = call("GET", "/api/v1/shutdownLog/list?pageNum=1&pageSize=20", token, null).path("data");
        assertThat(logs.findValuesAsText("powerSourceId")).contains(id());
        // For example "Battery discharging for 4 s, set limit 3 s"; the seconds part may be any
        // whole number.
        assertThat(logs.findValuesAsText("cmdReason")).anyMatch(reason -> reason.matches("Battery discharging for \\d+ s, set limit 3 s"));
        // Waiting for the alarm to clear keeps the next test from starting while the server still
        // sees the UPS on battery.
        await(15, () -> !onBattery());
    }

    /** Saving the shutdown action again leaves another enabled action of this machine on. */
    @Test
    @Order(5)
    void savingTheShutdownActionKeepsTheOtherActionsOn() throws Exception {
        // Action 11 is saved first, so it is already on when action 1 is saved again.
        ok(call("POST", "/api/v1/shutdownAction", token, Map.of("actions",
                List.of(Map.of("shutdownId", LOCAL, "actionValue", 11, "actionStatus", true)))));
        ok(call("POST", "/api/v1/shutdownAction", token, Map.of("actions",
                List.of(Map.of("shutdownId", LOCAL, "actionValue", 1, "actionStatus", true, "shutdownDuration", 60)))));
        // orElseThrow fails the test if saving action 1 removed action 11 from the list.
        JsonNode upsShutdown = call("GET", "/api/v1/shutdownAction/list?shutdownId=" + LOCAL, token, null).path("data")
                .findParents("actionValue").stream().filter(a -> a.path("actionValue").asInt() == 11).findFirst().orElseThrow();
        // The delete comes before the assertion, so action 11 is gone for the order 6 test even
        // when the assertion fails.
        ok(call("DELETE", "/api/v1/shutdownAction?actionId=" + upsShutdown.path("id").asText(), token, null));
        assertThat(upsShutdown.path("actionStatus").asBoolean()).isTrue();
    }

    /** Once this machine is due to shut down, another host on the same UPS gets its output shutdown. */
    @Test
    @Order(6)
    void anotherHostOnTheUpsGetsItsOutputShutdownWhenThisMachineShutsDown() throws Exception {
        // Port 0 takes any free port, which getPort() reads back. try-with-resources closes the
        // SSH host after the test.
        try (SshHostStandin ssh = new SshHostStandin(0)) {
            ssh.addUser("root", "secret");
            ok(call("POST", "/api/v1/assetRemoteDevice", token, Map.of("shutdownType", "SSH", "ip", "127.0.0.1", "username", "root",
                    "password", "secret", "areaId", LOCAL /* the default area has the same zero id */, "port", ssh.getPort())));
            // Takes the first SSH host listed; this class adds only this one.
            String host = call("GET", "/api/v1/assetRemoteDevice/list?pageNum=1&pageSize=100&shutdownType=SSH", token, null)
                    .path("data").get(0).path("id").asText();
            // Same UPS and outlet 0 as this machine, so the UPS's shutdown also reaches this host.
            ok(call("PUT", "/api/v1/assetRemoteDevice", token, Map.of("assetRemoteDevices",
                    List.of(Map.of("id", host, "powerSourceId", id(), "powerSourceOutlet", 0)))));
            power(false);
            try {
                // Passes once the host's shutdownList gives outputShutdown as a reason, within 20
                // s of losing mains.
                await(20, () -> {
                    try {
                        return ok(call("GET", "/api/v1/shutdownNow?id=" + host, token, null)).path("data").path("shutdownList")
                                .findValuesAsText("reason").contains("outputShutdown");
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            } finally {
                power(true);
            }
            await(15, () -> !onBattery());
        }
    }

    @Test
    @Order(2)
    void scheduledShutdownWarnsThenShutsTheUpsAndThisMachineDown() throws Exception {
        // The warning job runs each minute from 10 min until 30 s before the shutdown, and at once
        // when that span has already begun.
        await(15, () -> Integer.valueOf(WorkMode.LineMode.getId()).equals(DataUtils.getMode(DataBuffer.getDeviceDataById(id()))));
        // Shutdown 35 s ahead is already inside the warning span, which runs from 10 min to 30 s
        // before it. So the warning goes out at once, about 5 s before that span ends.
        LocalDateTime at = LocalDateTime.now().plusSeconds(35);
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        long before = shutdowns();
        // Cleared so that only this schedule's warning can satisfy the wait below.
        pushed.clear();
        ok(call("POST", "/api/v1/scheduleShutdown/add", token, Map.of("periodType", 1, "deviceIds", List.of(id()),
                "shutdownDatetime", at.format(format), "restartDatetime", at.plusHours(1).format(format))));
        String jobId = jobIdOf(token, "/api/v1/scheduleShutdown/list", id());

        await(15, () -> pushed.stream().anyMatch(line -> line.contains("shutdownWarning")));
        // At the time of the warning, nothing must have shut down yet.
        assertThat(shutdowns()).isEqualTo(before);
        // Up to 45 s covers the 35 s delay plus margin for the UPS to receive a command starting
        // with "S".
        await(45, () -> ups.getReceived().stream().anyMatch(command -> command.startsWith("S")));
        await(10, () -> {
            try {
                return shutdowns() > before;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        await(10, () -> logged(token, "/api/v1/log-schedule/shutdown/byJobId?jobId=" + jobId));
        // The job's first schedule-log row must report result 1.
        assertThat(call("GET", "/api/v1/log-schedule/shutdown/byJobId?jobId=" + jobId, token, null).path("data").get(0).path("result").asInt()).isEqualTo(1);
        // Resets the UPS's shutdown-active flag so the following tests run against a UPS not in
        // shutdown.
        ups.setShutdownActive(false);
    }
}
