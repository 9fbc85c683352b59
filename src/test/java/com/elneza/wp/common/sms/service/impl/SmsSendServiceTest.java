/*
 * Tests SmsSendService's modem dialogue against a GsmModem on one end of a SocatPty. setUp
 * registers the other end, pty.program, with javax.comm so the service can open it at 9600 baud,
 * and turns the PIN on by default. Each test gets a fresh pty and modem, so PINs and recorded PDUs
 * never carry over. The PDU checks compare whole hex strings built from the number, length and
 * UCS-2 text.
 */
package com.elneza.wp.common.sms.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;
import com.elneza.wp.comms.SocatPty;

import javax.comm.CommPortIdentifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.modem.GsmModem;

/**
 * The modem dialogue of SmsSendService against the GSM modem stand-in: the SIM PIN branch, a modem
 * that does not answer, and long texts sent as concatenated parts.
 */
class SmsSendServiceTest {

    private SocatPty pty;
    private GsmModem modem;
    private final SmsSendService service = new SmsSendService();
    private final SmsProperties properties = new SmsProperties();

    @BeforeEach
    void setUp() throws Exception {
        pty = new SocatPty();
        modem = new GsmModem(pty.device);
        modem.start();
        // Registering the port name lets CommPortIdentifier find a pty that did not exist when
        // javax.comm first listed its ports.
        CommPortIdentifier.addPortName(pty.program, CommPortIdentifier.PORT_SERIAL, null);
        properties.setComPort(pty.program);
        properties.setBaudRate(9600);
        properties.setPhoneNumberFormat(0);
        properties.setEnablePinCode(true);
    }

    @AfterEach
    void tearDown() {
        modem.stop();
        pty.close();
    }

    @Test
    void lockedSimIsUnlockedWithThePinOnlyWhenItIsRight() {
        modem.setPin("1234");
        properties.setPinCode("4321");
        // The modem expects 1234 but 4321 is sent, so the send ends with the PIN error and no PDU
        // reaches the modem.
        assertThat(service.sendSms(properties, new SmsSendInfo("12345", "Hi"))).isEqualTo(ResultCode.SMS_MODEM_PIN_CODE_SEND_ERROR);
        assertThat(modem.getPdus()).isEmpty();

        properties.setPinCode("1234");
        assertThat(service.sendSms(properties, new SmsSendInfo("12345", "Hi"))).isEqualTo(ResultCode.SUCCESS);
        assertThat(modem.getReceived()).contains("AT+CPIN=1234");
        // national number: type 81
        assertThat(modem.getPdus()).containsExactly("0011000581" + "2143F5" + "0008A7" + "04" + "00480069");
    }

    @Test
    void pinFlagNeverSetSendsWithoutAPin() {
        // With enablePinCode null the service sends with no PIN step; this test's modem has no PIN
        // set.
        properties.setEnablePinCode(null);
        assertThat(service.sendSms(properties, new SmsSendInfo("12345", "Hi"))).isEqualTo(ResultCode.SUCCESS);
        assertThat(modem.getPdus()).hasSize(1);
    }

    @Test
    void silentModemIsReportedNotConnected() {
        // Stopping the modem before the send leaves the port silent.
        modem.stop();
        assertThat(service.sendSms(properties, new SmsSendInfo("12345", "Hi"))).isEqualTo(ResultCode.SMS_MODEM_NOT_CONNECTED);
    }

    @Test
    void longTextGoesAsConcatenatedParts() {
        properties.setEnablePinCode(false);
        String text = "x".repeat(100);
        // 100 characters do not fit one UCS-2 part, so they are split into 67 and 33.
        assertThat(service.sendSms(properties, new SmsSendInfo("12345", text))).isEqualTo(ResultCode.SUCCESS);
        // 67 + 33 characters, each part led by the header: reference, 2 parts, part number
        assertThat(modem.getPdus()).hasSize(2);
        String first = modem.getPdus().get(0);
        // The reference sits after 30 hex digits: 10 + 6 + 6 + 2 for the length + 6 for 050003.
        // Both parts must carry the same reference.
        String reference = first.substring(30, 32);
        // Length 8C is 140 bytes: the 6-byte header plus 67 characters × 2 bytes. In the second
        // part, 48 is 72 bytes: 6 + 33 × 2.
        assertThat(first).startsWith("0051000581" + "2143F5" + "0008A7" + "8C" + "050003" + reference + "0201")
                .endsWith("0078".repeat(67));
        assertThat(modem.getPdus().get(1)).isEqualTo("0051000581" + "2143F5" + "0008A7" + "48" + "050003" + reference + "0202" + "0078".repeat(33));
    }
}
