/*
 * Checks the server's history and log features against a Q-protocol UPS emulator on a pty pair,
 * registered once for all tests in addUps with the admin token. One test sets a one-minute data
 * period and waits for a second history row, then compares the history list with its workbook
 * export; another compares the operation log list with its export; another publishes an alarm's
 * end before its start straight into the application context and checks the end state wins; the
 * last calls DeviceHistoryManager directly under a hand-set security context to check that
 * deletion needs area admin rights. export, history and total share the token and deviceId set up
 * in addUps.
 */
package com.elneza.wp.businessService;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;
import cn.idev.excel.FastExcel;

import com.elneza.wp.ServerTest;
import com.elneza.wp.bean.dto.history.DeleteHistoryDto;
import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.EventState;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.data.DataBuffer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

import standin.ups.QProtocolUps;

/**
 * The data log through the running server: with a logging period of one minute the UPS stand-in's
 * values become history rows; the history and the operation log export as workbooks whose rows
 * are those of the lists; an alarm's end is kept even when it is handled before its start.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DeviceHistoryServerTest extends ServerTest {

    private SocatPty pty;
    private QProtocolUps ups;
    private String token;
    private String deviceId;

    @BeforeAll
    void addUps() throws Exception {
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        // Set before start so the very first poll already reports 226.5, the value looked for in
        // the history rows and the exported sheet.
        ups.setOutputVolt(226.5f);
        ups.start();
        token = login("admin", "admin");
        deviceId = searchUps(token, pty.program).getAssetDeviceDao().getId();
    }

    @AfterAll
    void stopUps() {
        if (ups != null) {
            ups.stop();
            pty.close();
        }
    }

    /** The first sheet of an exported workbook, header row skipped. */
    private List<Map<Integer, String>> export(String path) throws Exception {
        // Sent with the token by hand because the answer is a binary workbook, not JSON; the
        // Content-disposition check fails fast if the server answered with an error body instead
        // of a file.
        HttpResponse<byte[]> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path))
                .header("Authorization", "Bearer " + token).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertThat(answer.headers().firstValue("Content-disposition")).isPresent();
        // headRowNumber(1) treats row one as the header, so each returned map is one data row
        // keyed by column index, with cell text as values.
        return FastExcel.read(new ByteArrayInputStream(answer.body())).sheet().headRowNumber(1).doReadSync();
    }

    private JsonNode history() throws Exception {
        return call("GET", "/api/v1/history/data/list?pageNum=1&pageSize=50&deviceId=" + deviceId, token, null);
    }

    /**
     * Wraps the checked exception so total can be called inside the BooleanSupplier lambdas given
     * to await.
     */
    private int total() {
        try {
            return history().path("total").asInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void dataIsLoggedEachPeriodAndExported() throws Exception {
        // The current setting is fetched and edited in place, so every field except the interval
        // is posted back unchanged; unit "m" with value 1 is the one-minute period.
        ObjectNode setting = (ObjectNode) call("GET", "/api/v1/sysConfig/log-setting", token, null).path("data");
        setting.put("dataLogIntervalUnit", "m").put("dataLogIntervalValue", 1);
        assertThat(call("POST", "/api/v1/sysConfig/log-setting", token, setting).path("code").asText()).isEqualTo("000000");

        // The first poll is logged at once; the next row comes from the job on the new period.
        await(15, () -> total() > 0);
        int first = total();
        // 75 leaves room past one full 60-second period for the scheduled job to add the next row.
        await(75, () -> total() > first);
        JsonNode rows = history().path("data");
        assertThat(rows.toString()).contains("226.5");

        List<Map<Integer, String>> sheet = export("/api/v1/history/data/export?deviceId=" + deviceId);
        // The export must hold exactly as many rows as the list, e.g. 2 listed rows give a 2-row
        // sheet after the header is skipped.
        assertThat(sheet).hasSize(rows.size());
        assertThat(sheet.getFirst().values()).anyMatch(cell -> cell != null && cell.startsWith("226.5"));
    }

    @Test
    void operationLogExportHoldsTheListedRows() throws Exception {
        // Posting the current log setting back unchanged creates an operation log entry for that
        // URL, so the filtered list below is never empty even if this test runs first.
        call("POST", "/api/v1/sysConfig/log-setting", token, call("GET", "/api/v1/sysConfig/log-setting", token, null).path("data"));
        String filter = "operUrl=/api/v1/sysConfig/log-setting";
        JsonNode listed = call("GET", "/api/v1/operlog/list?pageNum=1&pageSize=100&" + filter, token, null).path("data");
        assertThat(listed).isNotEmpty();

        List<Map<Integer, String>> sheet = export("/api/v1/operlog/export?" + filter);
        assertThat(sheet).hasSize(listed.size());
        // Every exported row must carry the filtered URL, so the export applied the same operUrl
        // filter as the list.
        assertThat(sheet).allMatch(row -> row.containsValue("/api/v1/sysConfig/log-setting"));
    }

    /**
     * Builds a FanLock event for this device; both events in the alarm test share one start time,
     * so they describe the same alarm.
     */
    private HistoryEventDao alarm(LocalDateTime start, EventState state) {
        HistoryEventDao event = new HistoryEventDao();
        event.setDeviceId(deviceId);
        event.setEventId(EventCode.FanLock.getId());
        event.setEventCode(EventCode.FanLock.name());
        event.setEventLevel(EventCode.FanLock.getDefaultLevel());
        event.setEventState(state.getValue());
        event.setStartTime(start);
        return event;
    }

    @Test
    void alarmEndHandledBeforeItsStartIsKept() throws Exception {
        // Both are published as the polling does and handled on threads of their own, so the end
        // of a short alarm may be handled first.
        LocalDateTime start = LocalDateTime.now();
        // The end is published first and the start only half a second later, forcing the
        // out-of-order case the test is about.
        HistoryEventDao end = alarm(start, EventState.released);
        end.setEndTime(start.plusSeconds(1));
        SpringUtil.getApplicationContext().publishEvent(end);
        Thread.sleep(500);
        SpringUtil.getApplicationContext().publishEvent(alarm(start, EventState.active));

        String list = "/api/v1/history/event/list?pageNum=1&pageSize=10&eventCode=FanLock&deviceId=" + deviceId;
        // Reuses ScheduleServerTest.logged, which is true once the list's data array is not empty.
        await(10, () -> ScheduleServerTest.logged(token, list));
        // The newest row must still be released: the later start must not have overwritten the
        // already recorded end.
        assertThat(call("GET", list, token, null).path("data").path(0).path("eventState").asInt()).isEqualTo(EventState.released.getValue());
    }

    @Test
    void historyIsDeletedByAreaAdminsOnly() throws Exception {
        call("POST", "/api/v1/userGroup", token, Map.of("name", "Readers", "dataScope", 2));
        String group = call("GET", "/api/v1/userGroup/list?name=Readers", token, null).path("data").path(0).path("id").asText();
        String area = DataBuffer.getDeviceDataById(deviceId).getAssetDeviceDao().getAreaId();
        call("POST", "/api/v1/areaPermission", token, List.of(Map.of("userGroupId", group, "areaId", area, "permissionLevel", 1)));
        // The manager is called directly rather than over HTTP, so the caller is set by hand in
        // the security context below.
        DeviceHistoryManager manager = SpringUtil.getBean(DeviceHistoryManager.class);
        // The cutoff a hundred years back keeps the time range from excluding anything, so only
        // the permission check decides the result.
        DeleteHistoryDto events = new DeleteHistoryDto(2, List.of(deviceId), LocalDateTime.now().minusYears(100));
        LoginUser user = new LoginUser();
        // The same LoginUser object stays in the context, so changing its group id between the two
        // calls changes the caller deleteHistory sees.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, List.of()));
        try {
            user.setUserGroupId(group);
            assertThat(manager.deleteHistory(events).getCode()).isEqualTo(ResultCode.COMMON_NO_PERMISSION.getCode());
            user.setUserGroupId("00000000-0000-0000-0000-000000000000");
            assertThat(manager.deleteHistory(events).getCode()).isEqualTo(ResultCode.SUCCESS.getCode());
        } finally {
            // Cleared in finally so the hand-set login never leaks into other tests that run on
            // this thread.
            SecurityContextHolder.clearContext();
        }
    }
}
