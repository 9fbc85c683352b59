package com.elneza.wp.common.sms.service.impl;

import cn.hutool.core.thread.ThreadUtil;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.sms.channel.ModemChannel;
import com.elneza.wp.common.sms.constant.SmsConstants;
import com.elneza.wp.common.sms.model.PduMessage;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import static com.elneza.wp.common.core.response.ResultCode.COMMON_PARAMETER_INVALID;
import static com.elneza.wp.common.core.response.ResultCode.SMS_MODEM_NOT_CONNECTED;
import static com.elneza.wp.common.core.response.ResultCode.SMS_MODEM_PIN_CODE_SEND_ERROR;
import static com.elneza.wp.common.core.response.ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED;
import static com.elneza.wp.common.core.response.ResultCode.SMS_MODEM_SIM_STATUS_QUERY_ERROR;
import static com.elneza.wp.common.core.response.ResultCode.SMS_SEND_FAILED;
import static com.elneza.wp.common.core.response.ResultCode.SUCCESS;

/**
 * 发送短信服务
 */
@Service
@Slf4j
public class SmsSendService {

    private static final ModemChannel MODEM_CHANNEL = new ModemChannel();

    /**
     * 发送短信
     *
     * @param smsProperties 短信配置
     * @param smsSendInfo   短信发送目的地和内容
     * @return ResultCode   短信发送结果
     */
    public synchronized ResultCode sendSms(SmsProperties smsProperties, SmsSendInfo smsSendInfo) {
        if (StringUtil.isBlank(smsProperties.getComPort())) {
            return SMS_MODEM_PORT_NOT_CONFIGURED;
        }
        if (Objects.isNull(smsProperties.getBaudRate())) {
            return SMS_MODEM_PORT_NOT_CONFIGURED;
        }
        ResultCode result = MODEM_CHANNEL.openSerialPort(smsProperties.getComPort(), smsProperties.getBaudRate());
        if (!result.equals(SUCCESS)) {
            return result;
        }
        try {
            return sendViaModem(smsProperties, smsSendInfo);
        } finally {
            MODEM_CHANNEL.closeSerialPort();
        }
    }

    private ResultCode sendViaModem(SmsProperties smsProperties, SmsSendInfo smsSendInfo) {
        //检查设备端口有没有连接
        if (!sendCommandAwaitReply("AT\r", 1000, 100, false)) {
            log.debug("SMS modem not connected.");
            return SMS_MODEM_NOT_CONNECTED;
        }
        //判断是否配置了PIN码，如已配置检查设备输入的PIN码状态是下面哪个呢，ready或者SIM PIN，然后继续实现输入PIN码这个过程
        // 发送PIN码, 有 PIN码
        if (Boolean.TRUE.equals(smsProperties.getEnablePinCode())) {
            //查询SIM卡的状态
            String status = queryModem("AT+CPIN?\r", 1000);
            if (StringUtil.isEmpty(status)) {
                log.debug("Failed to query modem SIM status: empty reply.");
                return SMS_MODEM_SIM_STATUS_QUERY_ERROR;
            }
            if (status.contains("+CPIN: READY")) {
                log.debug("SMS modem SIM status is READY.");
            } else if (status.contains("+CPIN: SIM PIN")) {
                //向SIM卡发送PIN码
                if (!sendCommandWithWait("AT+CPIN=?\r".replaceAll("[?]", smsProperties.getPinCode()), 3 * 1000)) {
                    return SMS_MODEM_PIN_CODE_SEND_ERROR;
                }
            } else {
                log.debug("Unexpected modem SIM status reply: {}", escapeReply(status));
                return SMS_MODEM_SIM_STATUS_QUERY_ERROR;
            }
        }

        //根据判断CDMA指令是否回复OK来判断是否为CDMA路径
        boolean cdmaPathSelected = sendCommandAwaitReply("AT+WSCL=6,4\r", 1000, 100, false);  //CDMA PATH

        String[] toPhoneArray = smsSendInfo.getTo().split(",");
        String[] contentArray = splitContent(cdmaPathSelected, smsSendInfo.getContent());
        if (Objects.isNull(contentArray)) {
            return COMMON_PARAMETER_INVALID;
        }
        log.debug("SMS send start: path={}, phoneCount={}, phones={}, originalLength={}, segmentCount={}, content={}",
                cdmaPathSelected ? "CDMA" : "GSM",
                toPhoneArray.length,
                Arrays.toString(toPhoneArray),
                smsSendInfo.getContent().length(),
                contentArray.length,
                smsSendInfo.getContent());
        for (String phoneNumber : toPhoneArray) {
            Integer refNum = null;
            if (!cdmaPathSelected && contentArray.length > 1) {
                refNum = ThreadLocalRandom.current().nextInt(0, 256);
            }
            for (int i = 0; i < contentArray.length; i++) {
                String content = contentArray[i];
                log.debug("SMS send segment: phone={}, path={}, segmentIndex={}, segmentCount={}, segmentLength={}, segmentContent={}",
                        phoneNumber,
                        cdmaPathSelected ? "CDMA" : "GSM",
                        i + 1,
                        contentArray.length,
                        content.length(),
                        content);
                if (cdmaPathSelected) {
                    if (!sendCdmaSegment(phoneNumber, content)) {
                        return SMS_SEND_FAILED;
                    }
                } else if (!sendGsmSegment(smsProperties.getPhoneNumberFormat(), phoneNumber, content, refNum,
                        contentArray.length, i + 1)) {
                    return SMS_SEND_FAILED;
                }
            }
        }
        return SUCCESS;
    }

    static String[] splitContent(boolean cdmaPathSelected, String content) {
        if (StringUtil.isEmpty(content)) {
            return null;
        }
        if (cdmaPathSelected) {
            return StringUtil.splitByLength(content, SmsConstants.MAX_CONTENT_LEN);
        }
        //GSM长短信按67个字符分段，否则按68个字符
        return StringUtil.splitByLength(content, content.length() > SmsConstants.MAX_CONTENT_LEN ? 67 : SmsConstants.MAX_CONTENT_LEN);
    }

    private boolean sendGsmSegment(Integer phoneNumberFormat, String phoneNumber, String content,
                                   Integer refNum, int segmentCount, int segmentIndex) {
        //解析PDU短信 格式
        PduMessage pduMessage = new PduMessage(phoneNumberFormat, phoneNumber, content, refNum, segmentCount, segmentIndex);
        log.debug("SMS GSM PDU prepared: phone={}, phoneNumberFormat={}, contentLength={}, multipart={}, segmentIndex={}, segmentCount={}, phoneFormatted={}, contentFormattedLength={}, totalLen={}, contentFormatted={}, contentToSend={}",
                phoneNumber,
                phoneNumberFormat,
                content.length(),
                segmentCount > 1,
                segmentIndex,
                segmentCount,
                pduMessage.getPhoneFormatted(),
                pduMessage.getContentFormatted().length(),
                pduMessage.getTotalLen(),
                pduMessage.getContentFormatted(),
                pduMessage.getContentToSend());
        //设置PDU格式的短信
        if (!sendCommandExpectOk("AT+CMGF=0\r")) {
            return false;
        }
        if (!sendCommandExpectOk("AT+CMGS=?\r".replaceAll("[?]", String.valueOf(pduMessage.getTotalLen())))) {
            return false;
        }
        if (!sendCommand(pduMessage.getContentToSend())) {
            return false;
        }
        return sendCommandAwaitReply(String.valueOf(SmsConstants.COMMAND_END_CHAR), 1000 * 30, 1000, true);
    }

    private boolean sendCdmaSegment(String phoneNumber, String content) {
        if (!sendCommandExpectOk("AT+CMGF=1\r")) {
            return false;
        }
        if (!sendCommandExpectOk("AT+CMGS=?\r".replaceAll("[?]", phoneNumber))) {
            return false;
        }
        try {
            byte[] contentBytes = content.getBytes("Unicode");
            MODEM_CHANNEL.performWrite(contentBytes);
        } catch (Exception e) {
            return false;
        }
        ThreadUtil.safeSleep(500);
        return sendBinaryAwaitReply(new byte[]{
                0x00,
                0x1A,
        }, 1000 * 30, 1000, true);
    }

    //向调制解调器发送命令
    private boolean sendCommand(String command) {
        return sendCommandWithWait(command, 1000);
    }

    private boolean sendCommandWithWait(String command, int waitTimeMs) {
        String reply = queryModem(command, waitTimeMs);
        log.debug("SMS modem reply: command={}, waitTimeMs={}, reply={}",
                escapeCommand(command), waitTimeMs, escapeReply(reply));
        return !reply.toUpperCase().contains("ERROR");
    }

    private boolean sendCommandExpectOk(String command) {
        return sendCommandAwaitReply(command, 1000, 100, true);
    }

    /**
     * 向调制解调器发送命令等待返回值检查， 直到成功或超时
     *
     * @param command         发送的指令
     * @param timeoutMs       命令等待超时时间
     * @param readWaitTimeMs  读取等待时间
     * @param resultInTimeout 超时是否返回成功
     * @return boolean boolean是否成功
     */
    private boolean sendCommandAwaitReply(String command, long timeoutMs, int readWaitTimeMs, boolean resultInTimeout) {
        MODEM_CHANNEL.performWrite(command);
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeoutMs) {
            String reply = MODEM_CHANNEL.performRead(readWaitTimeMs);
            if (reply.contains("OK")) {
                log.debug("SMS modem command completed: command={}, timeoutMs={}, delayMs={}, reply={}",
                        escapeCommand(command), timeoutMs, readWaitTimeMs, escapeReply(reply));
                return true;
            } else if (reply.toUpperCase().contains("ERROR")) {
                log.debug("SMS modem command failed: command={}, timeoutMs={}, delayMs={}, reply={}",
                        escapeCommand(command), timeoutMs, readWaitTimeMs, escapeReply(reply));
                return false;
            }
        }
        log.debug("SMS modem command timeout: command={}, timeoutMs={}, delayMs={}, resultInTimeout={}, lastReply={}",
                escapeCommand(command), timeoutMs, readWaitTimeMs, resultInTimeout, escapeReply(MODEM_CHANNEL.performRead(0)));
        return resultInTimeout;
    }

    private boolean sendBinaryAwaitReply(byte[] bytes, long timeoutMs, int readWaitTimeMs, boolean resultInTimeout) {
        MODEM_CHANNEL.performWrite(bytes);
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeoutMs) {
            String reply = MODEM_CHANNEL.performRead(readWaitTimeMs);
            if (reply.contains("OK")) {
                log.debug("SMS modem binary command completed: bytes={}, timeoutMs={}, delayMs={}, reply={}",
                        toHex(bytes), timeoutMs, readWaitTimeMs, escapeReply(reply));
                return true;
            } else if (reply.toUpperCase().contains("ERROR")) {
                log.debug("SMS modem binary command failed: bytes={}, timeoutMs={}, delayMs={}, reply={}",
                        toHex(bytes), timeoutMs, readWaitTimeMs, escapeReply(reply));
                return false;
            }
        }
        log.debug("SMS modem binary command timeout: bytes={}, timeoutMs={}, delayMs={}, resultInTimeout={}, lastReply={}",
                toHex(bytes), timeoutMs, readWaitTimeMs, resultInTimeout, escapeReply(MODEM_CHANNEL.performRead(0)));
        return resultInTimeout;
    }

    private String queryModem(String command, int readWaitTimeMs) {
        MODEM_CHANNEL.performWrite(command);
        return MODEM_CHANNEL.performRead(readWaitTimeMs);
    }

    private String escapeCommand(String command) {
        // PIN码不写入日志
        return command.replaceAll("(?<=AT\\+CPIN=)[^\\r]+", "****")
                .replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace(String.valueOf(SmsConstants.COMMAND_END_CHAR), "\\u001A");
    }

    private String escapeReply(String reply) {
        return reply.replace("\r", "\\r")
                .replace("\n", "\\n")
                .replace("\u0000", "\\u0000");
    }

    private String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte item : bytes) {
            builder.append(String.format("%02X", item));
        }
        return builder.toString();
    }
}
