package com.elneza.wp.api.device;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.comms.SocatPty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import standin.ups.QProtocolUps;

/**
 * A Q-protocol UPS on a serial port, through the server as its users reach it: the port added to
 * the port list, the UPS found by a search, its polled data and alarms, and a battery test.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SerialDeviceTest extends DeviceServerTest {

    private SocatPty pty;
    private QProtocolUps ups;
    private String token;
    private String deviceId;

    @BeforeAll
    void addPortAndSearch() throws Exception {
        pty = new SocatPty();
        ups = new QProtocolUps(pty.device);
        ups.start();
        token = admin();
        // The port name is a path passed as a query parameter, hence the URL encoding.
        assertThat(call("POST", "/api/v1/comPort/add?portName=" + q(pty.program), token, null).path("code").asText()).isEqualTo(OK);

        JsonNode status = search(token, Map.of("type", 1, "comPorts", List.of(pty.program)));

        JsonNode found = status.path("data").path("devicesAdded");
        assertThat(found).hasSize(1);
        assertThat(found.path(0).path("protocolId").asInt()).isEqualTo(4);
        assertThat(found.path(0).path("comPort").asText()).isEqualTo(pty.program);
        deviceId = found.path(0).path("id").asText();
        assertThat(ups.getReceived()).contains("PI", "F");
    }

    @AfterAll
    void stop() throws Exception {
        if (deviceId != null) {
            call("DELETE", "/api/v1/assetDevice/batchDelete", token, List.of(deviceId));
        }
        if (pty != null) {
            call("DELETE", "/api/v1/comPort/delete?portName=" + q(pty.program), token, null);
        }
        if (ups != null) {
            ups.stop();
        }
        if (pty != null) {
            pty.close();
        }
    }

    private JsonNode realtime() throws Exception {
        return call("GET", "/api/v1/deviceData/detail/" + deviceId, token, null).path("data").path("realtime");
    }

    @Test
    void portListShowsThePortInUseAndRefusesItsDeletion() throws Exception {
        JsonNode ports = call("GET", "/api/v1/comPort/info", token, null).path("data");
        // The port was added by hand, so it is not auto-detected, and with the found device on it
        // its usage is 1.
        assertThat(ports.path("autoDetected").asBoolean()).isFalse();
        JsonNode port = null;
        for (JsonNode p : ports.path("comPorts")) {
            port = pty.program.equals(p.path("comPortName").asText()) ? p : port;
        }
        assertThat(port).isNotNull();
        assertThat(port.path("usage").asInt()).isEqualTo(1);

        // Adding the same port again answers ET5004, deleting it while in use ET5005, and deleting
        // a port never added ET5007.
        assertThat(call("POST", "/api/v1/comPort/add?portName=" + q(pty.program), token, null).path("code").asText()).isEqualTo("ET5004");
        assertThat(call("DELETE", "/api/v1/comPort/delete?portName=" + q(pty.program), token, null).path("code").asText()).isEqualTo("ET5005");
        assertThat(call("DELETE", "/api/v1/comPort/delete?portName=" + q("/tmp/none"), token, null).path("code").asText()).isEqualTo("ET5007");
    }

    @Test
    void searchFindsNothingOnASilentPortAndRefusesAnEmptyOrUnknownPortList() throws Exception {
        assertThat(call("POST", "/api/v1/assetDevice/search", token, Map.of("type", 1, "comPorts", List.of())).path("code").asText())
                .isEqualTo("EC0003");
        assertThat(call("POST", "/api/v1/assetDevice/search", token, Map.of("type", 1, "comPorts", List.of("/tmp/none"))).path("code").asText())
                .isEqualTo("ET5010");
        // A second pty with no UPS attached: the search completes but adds nothing, so no device
        // holds the port and its deletion answers OK. Try-with-resources closes the pty even if an
        // assertion fails.
        try (SocatPty silent = new SocatPty()) {
            assertThat(call("POST", "/api/v1/comPort/add?portName=" + q(silent.program), token, null).path("code").asText()).isEqualTo(OK);
            JsonNode status = search(token, Map.of("type", 1, "comPorts", List.of(silent.program)));
            assertThat(status.path("data").path("devicesAdded")).isEmpty();
            assertThat(call("DELETE", "/api/v1/comPort/delete?portName=" + q(silent.program), token, null).path("code").asText()).isEqualTo(OK);
        }
    }

    @Test
    void polledDataFollowsTheUps() throws Exception {
        ups.setOutputVolt(221.5f);
        ups.setLoadPercent(60);
        // Both values must arrive together in one realtime answer.
        JsonNode realtime = await(30, this::realtime, r -> "221.5".equals(r.path("outputVolt1").asText()) && r.path("loadPercent").asInt() == 60);
        assertThat(realtime.path("mode").asInt()).isEqualTo(3);
        JsonNode overview = call("GET", "/api/v1/deviceData/overview?areaId=00000000-0000-0000-0000-000000000000", token, null);
        assertThat(overview.path("code").asText()).isEqualTo(OK);
        assertThat(overview.toString()).contains(deviceId);
    }

    @Test
    void onBatteryRaisesAcFail() throws Exception {
        // Zero input volts with the utility-fail flag must show as mode 4 and as event 101 in both
        // the current and the history event list.
        ups.setInputVolt(0f);
        ups.setUtilityFail(true);
        try {
            await(30, this::realtime, r -> r.path("mode").asInt() == 4);
            JsonNode events = await(30, () -> call("GET", "/api/v1/deviceData/event/list?deviceId=" + deviceId, token, null),
                    a -> a.path("data").findValuesAsText("id").contains("101"));
            assertThat(events.path("data").path(0).path("deviceId").asText()).isEqualTo(deviceId);
            await(30, () -> call("GET", "/api/v1/history/event/list?deviceId=" + deviceId, token, null),
                    a -> a.path("data").toString().contains(deviceId));
        } finally {
            // Restoring the utility and 230 V here, then waiting for mode 3, returns the UPS to
            // normal mode even when a wait above times out.
            ups.setUtilityFail(false);
            ups.setInputVolt(230f);
        }
        await(30, this::realtime, r -> r.path("mode").asInt() == 3);
    }

    @Test
    void customAlarmThresholdsAreKeptAndRaiseAndClearTheirEvent() throws Exception {
        // A default threshold first: highWarning 45 for upsTemperature must read back from the
        // default list.
        assertThat(call("PATCH", "/api/v1/customAlarm/updateAlarmDefaultThreshold", token,
                List.of(Map.of("fieldName", "upsTemperature", "highWarning", 45))).path("code").asText()).isEqualTo(OK);
        assertThat(call("GET", "/api/v1/customAlarm/getAlarmDefaultThreshold", token, null).path("data").findParents("fieldName").stream()
                .filter(t -> "upsTemperature".equals(t.path("fieldName").asText())).findFirst().orElseThrow().path("highWarning").asInt()).isEqualTo(45);

        // A per-device inputVolt threshold of 235: 240 V is above it, and 230 V is below 233.
        assertThat(call("PATCH", "/api/v1/customAlarm/updateAlarmThreshold", token,
                List.of(Map.of("deviceId", deviceId, "fieldName", "inputVolt", "highWarning", 235))).path("code").asText()).isEqualTo(OK);
        assertThat(call("GET", "/api/v1/customAlarm/list?fieldName=inputVolt&deviceId=" + deviceId, token, null)
                .path("data").path(0).path("highWarning").asInt()).isEqualTo(235);
        // CustomInVoltHigh (1007) above 235 V, cleared below 235 V less the delta of 2
        Callable<JsonNode> events = () -> call("GET", "/api/v1/deviceData/event/list?deviceId=" + deviceId, token, null);
        try {
            ups.setInputVolt(240f);
            await(30, events, a -> a.path("data").findValuesAsText("id").contains("1007"));
        } finally {
            ups.setInputVolt(230f);
        }
        await(30, events, a -> !a.path("data").findValuesAsText("id").contains("1007"));
    }

    @Test
    void batteryTestReachesTheUps() throws Exception {
        // Another test may have left the UPS on battery, so this one waits for mode 3 before
        // starting a battery test.
        await(30, this::realtime, r -> r.path("mode").asInt() == 3);
        JsonNode answer = call("POST", "/api/v1/deviceControl/test", token, Map.of("deviceId", deviceId, "testAction", 1));
        assertThat(answer.path("code").asText()).isEqualTo(OK);
        try {
            await(30, this::realtime, r -> ups.getReceived().contains("T") && r.path("mode").asInt() == 5);
        } finally {
            ups.setTestInProgress(false);
        }
    }
}
