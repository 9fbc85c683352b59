/*
 * Sends SMS text through a serial modem using AT commands. sendSync checks the port settings,
 * opens the shared channel, runs sendSms and then closes the port. sendSms probes the modem,
 * answers a SIM PIN request when enabled, chooses CDMA text mode or GSM PDU mode from one probe,
 * and sends every content chunk to every number. All modem traffic goes through the
 * write-then-poll helpers at the end, which judge a reply by looking for "OK" or "ERROR".
 */
package com.elneza.wp.common.sms.service.impl;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.sms.channel.ModemChannel;
import com.elneza.wp.common.sms.model.GsmSmsInfo;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;

import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class SmsSendService {

    /**
     * Static, so every call shares one channel; it is open only between openSerialPort and
     * closeSerialPort inside sendSync.
     */
    private static ModemChannel modemChannel = new ModemChannel();

    /**
     * synchronized stops two sends on this instance from interleaving commands on the channel. A
     * blank port and a null baud rate both return SMS_MODEM_PORT_NOT_CONFIGURED before the port is
     * touched.
     */
    public synchronized ResultCode sendSync(SmsProperties smsProperties, SmsSendInfo smsSendInfo) {

        if (StrUtils.isBlank(smsProperties.getComPort())) {
            return ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
        }

        if (Objects.isNull(smsProperties.getBaudRate())) {
            return ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
        }

        // A failed open returns its own code and skips the try, so there is nothing to close.
        ResultCode resultCode = modemChannel.openSerialPort(smsProperties.getComPort(), smsProperties.getBaudRate());
        if (!resultCode.equals(ResultCode.SUCCESS)) {
            return resultCode;
        }
        try {
            resultCode = this.sendSms(smsProperties, smsSendInfo);
        } finally {
            modemChannel.closeSerialPort();
        }
        return resultCode;
    }

    private ResultCode sendSms(SmsProperties smsProperties, SmsSendInfo smsSendInfo) {

        // Bare "AT" probe using 100 ms reads for up to 1000 ms. Silence counts as failure, so a
        // modem that does not answer gives SMS_MODEM_NOT_CONNECTED.
        if(!sendCommandAndCheckCompleted("AT\r", 1000L, 100, false)){
            return ResultCode.SMS_MODEM_NOT_CONNECTED;
        }

        // 当启用SIM卡PIN码时, 只能在密码验证成功的情况下, 才能发送消息.
        if (Boolean.TRUE.equals(smsProperties.getEnablePinCode())) {
            String reply = sendCommand("AT+CPIN?\r", 1000);
            if (ObjectUtil.isEmpty(reply) || (!reply.contains("+CPIN: READY") && !reply.contains("+CPIN: SIM PIN"))) {
                return ResultCode.SMS_MODEM_PIN_CODE_VERIFICATION_ERROR;
            }
            // Each "?" becomes the PIN; for example, PIN 1234 gives "AT+CPIN=1234\r".
            String cmd = "AT+CPIN=?\r".replaceAll("[?]", smsProperties.getPinCode());
            // The PIN is sent only when the SIM still asks for it. It gets 3000 ms and passes
            // unless the reply contains ERROR.
            if (!reply.contains("+CPIN: READY") && !sendCommandAndReplyWithNoError(cmd, 3000)) {
                return ResultCode.SMS_MODEM_PIN_CODE_VERIFICATION_ERROR;
            }
        }

        // False on timeout, so only an explicit OK selects the CDMA path; ERROR or silence falls
        // back to GSM.
        boolean isCdma =  sendCommandAndCheckCompleted("AT+WSCL=6,4\r", 1000L, 100, false);

        // Entries are not trimmed. "111,222" gives two numbers, trailing empty entries are
        // dropped, and an empty string gives one empty number.
        String[] phones = smsSendInfo.getTo().split(",");

        // Content is cut into pieces with a limit of 68, and a null result is rejected as an
        // invalid parameter.
        String[] contentArray = StrUtils.stringToStringArray(smsSendInfo.getContent(), 68);

        if (Objects.isNull(contentArray)) {
            return ResultCode.COMMON_PARAMETER_INVALID;
        }

        // Numbers form the outer loop, so each number gets all its chunks in order. The first
        // failure returns at once, and messages already sent stay sent.
        for (String phone : phones) {
            for (String content : contentArray) {
                if (isCdma) {
                    if(!sendCdmaSms(smsProperties.getPhoneNumberFormat(), phone, content)) {
                        return ResultCode.SMS_SEND_FAILED;
                    }
                } else {
                    if(!sendGsmSms(smsProperties.getPhoneNumberFormat(), phone, content)) {
                        return ResultCode.SMS_SEND_FAILED;
                    }
                }
            }
        }
        return ResultCode.SUCCESS;
    }

    private boolean sendGsmSms(Integer phoneNumberFormat, String phone, String content) {

        // Create GSM SMS info model
        GsmSmsInfo smsInfo = new GsmSmsInfo(phoneNumberFormat, phone, content);

        // Set SMS PDU mode
        if(!sendCommandAndCheckCompleted("AT+CMGF=0\r")) {
            return false;
        }
        // Prepare send command
        String cmd = "AT+CMGS=?\r".replaceAll("[?]", String.valueOf(smsInfo.getTotalLen()));

        if (!sendCommandAndCheckCompleted(cmd)) {
            return false;
        }

        // Write SMS content
        if (!sendCommandAndReplyWithNoError(smsInfo.getContentToSend())) {
            return false;
        }

        // Ctrl-Z (char 26) ends the message. The wait runs up to 30 s in 1 s reads, and a timeout
        // counts as sent.
        if (!sendCommandAndCheckCompleted(String.valueOf((char) 26), 30000L, 1000, true)) {
            return false;
        }

        return true;
    }

    private boolean sendCdmaSms(Integer phoneNumberFormat, String phone, String content) {

        if (!sendCommandAndCheckCompleted("AT+CMGF=1\r")) {
            return false;
        }

        // Prepare send command
        String cmd = "AT+CMGS=?\r".replaceAll("[?]", phone);
        if (!sendCommandAndCheckCompleted(cmd)) {
            return false;
        }

        // Write SMS content
        try {
            // Java's "Unicode" charset is UTF-16 with a big-endian byte-order mark, which is why
            // the terminator below is two bytes. A bad charset and a write error both give false.
            byte[] bytesOfContent = content.getBytes("Unicode");
            modemChannel.performWrite(bytesOfContent);
        } catch (Exception e) {
            return false;
        }

        ThreadUtil.safeSleep(500);

        byte[] endBytes = new byte[]{0x00, 0x1A};

        if (!sendCommandAndCheckCompleted(endBytes, 30000L, 1000, true)) {
            return false;
        }

        return true;
    }

    private boolean sendCommandAndReplyWithNoError(String command) {
        return sendCommandAndReplyWithNoError(command, 1000);
    }

    private boolean sendCommandAndReplyWithNoError(String command, int waitTime) {
        String reply = sendCommand(command, waitTime);
        // Passes when one read holds no "ERROR" in any case, so a modem that says nothing also
        // passes.
        return !reply.toUpperCase().contains("ERROR");
    }

    private boolean sendCommandAndCheckCompleted(String command) {
        return sendCommandAndCheckCompleted(command, 1000L, 100, true);
    }

    /**
     * Writes once, then reads in slices of delay ms until timeout ms pass. "OK" (case-sensitive)
     * is tested before "ERROR" (any case), and resultInTimeout is returned when neither appears.
     * Each read is tested on its own.
     */
    private boolean sendCommandAndCheckCompleted(String command, long timeout, int delay, boolean resultInTimeout) {

        modemChannel.performWrite(command);

        long current = System.currentTimeMillis();
        while (System.currentTimeMillis() - current < timeout) {
            String reply = modemChannel.performRead(delay);
            if (reply.contains("OK")) {
                return true;
            } else if (reply.toUpperCase().contains("ERROR")) {
                return false;
            }
        }
        return resultInTimeout;
    }

    private boolean sendCommandAndCheckCompleted(byte[] bytes, long timeout, int delay, boolean resultInTimeout) {

        modemChannel.performWrite(bytes);

        long current = System.currentTimeMillis();
        while (System.currentTimeMillis() - current < timeout) {
            String reply = modemChannel.performRead(delay);
            if (reply.contains("OK")) {
                return true;
            } else if (reply.toUpperCase().contains("ERROR")) {
                return false;
            }
        }
        return resultInTimeout;
    }


    private String sendCommand(String command, int readWaitTimeMs) {
        modemChannel.performWrite(command);
        return modemChannel.performRead(readWaitTimeMs);
    }

}
