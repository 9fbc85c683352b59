/*
 * Runs notification paths end to end: setUp starts a GreenMail SMTP server on a free port, gives
 * the admin profile an email, phone and English language, adds a network device through batch add
 * and waits until it is in DataBuffer. Tests then configure mail and SMS over the API and raise
 * device events with EventHandler.publishActiveEvents, reading the results from GreenMail's
 * mailboxes, from the PDUs the GsmModem on a pty pair received, from the notification log, from
 * two SSE streams and from BeepSoundStrategyImpl's active list. The modem is created lazily by the
 * first SMS test and reused by the next one, whichever runs first. tearDown stops GreenMail always
 * and the modem only if one was created.
 */
package com.elneza.wp.businessService;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.ServerTest;
import com.elneza.wp.bean.event.device.DeviceDataChangedEvent;
import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.bean.model.DeviceEvent;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.SocatPty;
import com.elneza.wp.comms.data.DataBuffer;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.strategy.impl.sound.BeepSoundStrategyImpl;
import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

import standin.modem.GsmModem;

/**
 * Notifications through the running server: SMTP (GreenMail) and a GSM modem stand-in set through the
 * API, a device added through the API, and device events published as the device layer publishes them.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NotificationServerTest extends ServerTest {

    private static final String EMAIL = "admin@example.com";
    private static final String PHONE = "4915112345678";

    /**
     * Picked when the class instance is built; with PER_CLASS there is one instance, so every test
     * sees the same SMTP port.
     */
    private final int smtpPort = freePort();
    private GreenMail greenMail;
    private SocatPty pty;
    private GsmModem modem;
    private String token;
    private DeviceData device;

    @BeforeAll
    void setUp() throws Exception {
        greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        token = login("admin", "admin");
        // The profile's email and phone are where the event notifications in
        // deviceEventsGoWhereTheUserAsked arrive, and "en" makes the server's texts match the
        // English strings asserted below.
        assertThat(call("PUT", "/api/v1/user/profile", token, Map.of("email", EMAIL, "phone", PHONE, "language", "en"))
                .path("code").asText()).isEqualTo("000000");
        int port = freePort();
        // startPort equal to endPort makes the batch cover that one port, which then identifies
        // the added device in DataBuffer.
        JsonNode added = call("POST", "/api/v1/assetDevice/batchAdd", token, Map.of("connectType", 6, "deviceType", 1,
                "protocolId", 256, "ip", "127.0.0.1", "startPort", port, "endPort", port));
        assertThat(added.path("code").asText()).as(added.toString()).isEqualTo("000000");
        // The device shows up in DataBuffer after the add returns, so this polls for it before the
        // lookup below can succeed.
        await(15, () -> DataBuffer.getAll().stream().anyMatch(d -> Integer.valueOf(port).equals(d.getAssetDeviceDao().getPort())));
        device = DataBuffer.getAll().stream().filter(d -> Integer.valueOf(port).equals(d.getAssetDeviceDao().getPort()))
                .findFirst().orElseThrow();
    }

    @AfterAll
    void tearDown() {
        greenMail.stop();
        if (modem != null) {
            modem.stop();
            pty.close();
        }
    }

    private Map<String, Object> smtp(int port) {
        // no sender name: the address alone is the sender
        return Map.of("host", "127.0.0.1", "port", port, "username", "ups@example.com", "receive", "ops@example.com",
                "enabled", true);
    }

    /** Sets the modem on a new pty pair: the port is added by name, as on Linux, then chosen for SMS. */
    private JsonNode smsToModem(String path, Map<String, Object> extra) throws Exception {
        // The modem and its pty are made once and shared, so whichever SMS test runs first sets
        // them up; the COM port is registered by its pty path.
        if (modem == null) {
            pty = new SocatPty();
            modem = new GsmModem(pty.device);
            modem.start();
            call("POST", "/api/v1/comPort/add?portName=" + pty.program, token, null);
        }
        // A mutable copy so extra can add fields, such as the test recipient and text, or replace
        // defaults.
        Map<String, Object> setting = new HashMap<>(Map.of("comPort", pty.program, "baudRate", 9600,
                "phoneNumberFormat", 1, "enablePinCode", false));
        setting.putAll(extra);
        return call("POST", path, token, setting);
    }

    /**
     * Writes each UTF-16 char as four hex digits, e.g. "Hi" gives "0048" + "0069" = "00480069",
     * the form UCS2 user data takes in the PDUs.
     */
    private static String ucs2(String text) {
        StringBuilder hex = new StringBuilder();
        text.chars().forEach(c -> hex.append(String.format("%04X", c)));
        return hex.toString();
    }

    /**
     * All codes go to the device in one publish, each with its default level and the current time
     * as start.
     */
    private void raise(EventCode... codes) {
        List<DeviceEvent> events = new ArrayList<>();
        for (EventCode code : codes) {
            events.add(new DeviceEvent(code.getId(), code.name(), null, null, code.getDefaultLevel(), LocalDateTime.now(), null));
        }
        EventHandler.publishActiveEvents(device.getAssetDeviceDao().getId(), events);
    }

    @Test
    void smtpSaveAndTestDeliversMail() throws Exception {
        JsonNode answer = call("POST", "/api/v1/mail/smtp/save-test", token, smtp(smtpPort));
        assertThat(answer.path("data").asText()).isEqualTo("The mail settings were saved and a test mail was sent.");
        // Waits up to 5000 ms for at least one message before the mailbox is read.
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        MimeMessage mail = greenMail.getReceivedMessagesForDomain("ops@example.com")[0];
        assertThat(mail.getSubject()).isEqualTo("Test mail");
        assertThat(mail.getFrom()[0].toString()).contains("ups@example.com");
    }

    @Test
    void wrongSmtpPortGivesConnectionError() throws Exception {
        // A second free port has no SMTP server, so saving fails with the connection error
        // asserted below.
        JsonNode answer = call("POST", "/api/v1/mail/smtp", token, smtp(freePort()));
        assertThat(answer.path("code").asText()).isEqualTo("EN6002");
        assertThat(answer.path("message").asText()).contains("Couldn't connect to host");
    }

    @Test
    void smsTestReachesModemAsPdu() throws Exception {
        // Clears PDUs left by an earlier SMS test, since containsExactly demands this test's PDU
        // alone.
        if (modem != null) {
            modem.getPdus().clear();
        }
        JsonNode answer = smsToModem("/api/v1/sms/test", Map.of("to", "12345", "content", "Hi"));
        assertThat(answer.path("code").asText()).isEqualTo("000000");
        // SMS-SUBMIT, international number 12345 as swapped semi-octets, UCS2, user data "Hi"
        assertThat(modem.getPdus()).containsExactly("0011000591" + "2143F5" + "0008A7" + "04" + "00480069");
    }

    /**
     * The user's event settings decide the channel: ACFail by mail only, BatteryLow by SMS only. Each
     * sending is listed in the notification log with its result.
     */
    @Test
    void deviceEventsGoWhereTheUserAsked() throws Exception {
        // Mail, SMS, per-event channels and notification logging are set first; the mailboxes and
        // PDU list are emptied only afterwards, so only sends caused by raise are counted.
        assertThat(call("POST", "/api/v1/mail/smtp", token, smtp(smtpPort)).path("code").asText()).isEqualTo("000000");
        assertThat(smsToModem("/api/v1/sms/setting", Map.of()).path("code").asText()).isEqualTo("000000");
        assertThat(call("POST", "/api/v1/userEventConfig", token, Map.of("userEventConfigs", List.of(
                Map.of("userId", "-", "eventCode", "ACFail", "isEmailNotify", true, "isSmsNotify", false),
                Map.of("userId", "-", "eventCode", "BatteryLow", "isEmailNotify", false, "isSmsNotify", true))))
                .path("code").asText()).isEqualTo("000000");
        assertThat(call("POST", "/api/v1/sysConfig/is-log-setting", token, Map.of("isNotificationLogged", true))
                .path("code").asText()).isEqualTo("000000");
        greenMail.purgeEmailFromAllMailboxes();
        modem.getPdus().clear();

        raise(EventCode.ACFail, EventCode.BatteryLow);

        String alias = device.getAssetDeviceDao().getAlias();
        await(15, () -> greenMail.getReceivedMessagesForDomain(EMAIL).length > 0 && !modem.getPdus().isEmpty());
        // The extra half second gives a misrouted second mail or SMS time to arrive before the
        // exact counts are checked.
        Thread.sleep(500);
        MimeMessage[] mails = greenMail.getReceivedMessagesForDomain(EMAIL);
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getSubject()).startsWith(alias + " ACFail");
        assertThat(mails[0].getContent().toString()).contains(alias, "ACFail");
        String pdu = modem.getPdus().getFirst();
        // The destination is PHONE traced in the same form as the SMS test: 0D gives 13 digits, 91
        // international, and 4915112345678 padded with F and swapped pairwise gives
        // 945111325476F8; the text is "<alias>,BatteryLow," in UCS2.
        assertThat(pdu).contains("0D91945111325476F8").contains(ucs2(alias + ",BatteryLow,"));

        // Log rows may be written after the sends themselves, so this polls until both an email
        // and an sms row are listed.
        await(15, () -> {
            try {
                JsonNode rows = call("GET", "/api/v1/notificationLog/list?pageSize=50", token, null).path("data");
                return rows.findValuesAsText("notificationType").containsAll(List.of("email", "sms"));
            } catch (Exception e) {
                return false;
            }
        });
        List<String> results = new ArrayList<>();
        for (JsonNode row : call("GET", "/api/v1/notificationLog/list?pageSize=50", token, null).path("data")) {
            // Only rows addressed to this profile's email or phone count, so test mails to other
            // receivers don't enter the result.
            if (List.of(EMAIL, PHONE).contains(row.path("toName").asText())) {
                results.add(row.path("notificationType").asText() + "=" + row.path("status").asInt());
            }
        }
        assertThat(results).containsExactlyInAnyOrder("email=1", "sms=1");
    }

    /** An event setting that leaves the mail and SMS flags out is saved. */
    @Test
    void eventSettingWithoutChannelFlagsIsSaved() throws Exception {
        assertThat(call("POST", "/api/v1/userEventConfig", token, Map.of("userEventConfigs", List.of(
                Map.of("userId", "-", "eventCode", "OutputOverload")))).path("code").asText()).isEqualTo("000000");
    }

    /** The tray's alarm stream sees the device alarm; the web page's stream sees the device's data change. */
    @Test
    void sseClientsSeeTheEvent() throws Exception {
        // The alarm stream is opened without a token; the data stream needs one and is scoped to
        // this device.
        BlockingQueue<String> alarms = stream("/api/v1/alarmSub/connect?id=test&ignoreAlarmPopupSetting=true", null);
        BlockingQueue<String> data = stream("/api/v1/sse/connect?sseId=test&deviceId=" + device.getAssetDeviceDao().getId(), token);
        // The half-second pause lets both streams connect before the event is raised, so neither
        // misses it.
        Thread.sleep(500);
        raise(EventCode.ACFail);
        SpringUtil.getApplicationContext().publishEvent(new DeviceDataChangedEvent(device));
        // next returns "" on timeout, so a missing event fails here with a readable mismatch
        // rather than an exception.
        assertThat(next(alarms, "deviceEvent")).contains("\"eventLevel\":" + EventCode.ACFail.getDefaultLevel());
        assertThat(next(data, "needRefresh")).contains("true");
    }

    /** An alarm the user wants beeped keeps beeping until /sound/clear silences that device. */
    @Test
    void soundClearSilencesTheDeviceAlarm() throws Exception {
        // Only the beep flag is set for OutputOff, so the event starts the sound without sending
        // mail or SMS.
        assertThat(call("POST", "/api/v1/userEventConfig", token, Map.of("userEventConfigs", List.of(
                Map.of("userId", "-", "eventCode", "OutputOff", "isEmailNotify", false, "isSmsNotify", false, "isBeepSound", true)))).path("code").asText()).isEqualTo("000000");
        BeepSoundStrategyImpl beep = SpringUtil.getBean(BeepSoundStrategyImpl.class);
        String deviceId = device.getAssetDeviceDao().getId();

        raise(EventCode.OutputOff);

        await(15, () -> beep.getSoundActiveEventList().stream().anyMatch(e -> deviceId.equals(e.getDeviceId())));
        assertThat(call("POST", "/api/v1/sound/clear?deviceId=" + deviceId, token, null).path("code").asText()).isEqualTo("000000");
        // Checked straight after the call returns, so the clear must take effect before
        // /sound/clear answers.
        assertThat(beep.getSoundActiveEventList()).noneMatch(e -> deviceId.equals(e.getDeviceId()));
    }

    /**
     * Reads the SSE body on the HTTP client's thread and queues each line as it arrives; a read
     * error just ends the feed, leaving whatever lines were already queued.
     */
    private static BlockingQueue<String> stream(String path, String token) {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + PORT + path));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        HttpClient.newHttpClient().sendAsync(request.build(), HttpResponse.BodyHandlers.ofInputStream()).thenAccept(r -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(r.body(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        return lines;
    }

    /**
     * Each poll waits up to 10 seconds for the next line, and non-matching lines are dropped, so a
     * later call on the same queue only sees newer lines.
     */
    private static String next(BlockingQueue<String> lines, String text) throws InterruptedException {
        for (String line; (line = lines.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.contains(text)) {
                return line;
            }
        }
        return "";
    }
}
