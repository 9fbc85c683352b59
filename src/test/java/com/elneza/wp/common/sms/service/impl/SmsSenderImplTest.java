/*
 * Checks that SmsSenderImpl's busy state is released when a send goes wrong, both for a queued
 * send whose result listener throws and for a synchronous send whose service throws. In each case
 * a later send must reach the service again rather than be turned away as busy.
 */
package com.elneza.wp.common.sms.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** The sender's busy flags: a queued send that ends badly must not leave the sender busy for good. */
class SmsSenderImplTest {

    @Test
    void failingListenerLeavesTheSenderFree() {
        // No properties are set, so the service answers SMS_MODEM_PORT_NOT_CONFIGURED without
        // touching a modem.
        SmsSenderImpl sender = new SmsSenderImpl(new SmsSendService());
        List<ResultCode> results = new CopyOnWriteArrayList<>();
        sender.sendAsync(new SmsSendInfo("12345", "Hi"), result -> {
            results.add(result);
            throw new IllegalStateException("log not saved");
        });
        // The wait passes only when a synchronous send gets through to the service, which it
        // cannot do while the queued send still holds the sender busy.
        await().atMost(Duration.ofSeconds(5))
                .until(() -> sender.send(new SmsSendInfo("12345", "Hi")) == ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED);
        // The listener ran exactly once, even though it threw.
        assertThat(results).containsExactly(ResultCode.SMS_MODEM_PORT_NOT_CONFIGURED);
    }

    @Test
    void failingSyncSendLeavesTheSenderFree() {
        SmsSenderImpl sender = new SmsSenderImpl(new SmsSendService() {
            @Override
            public synchronized ResultCode sendSms(SmsProperties smsProperties, SmsSendInfo smsSendInfo) {
                throw new IllegalStateException("modem unplugged");
            }
        });
        // Properties are set, even empty ones, so the send reaches the overriding sendSms that
        // throws.
        sender.setProperties(new SmsProperties());
        assertThatThrownBy(() -> sender.send(new SmsSendInfo("12345", "Hi"))).hasMessage("modem unplugged");
        // the next send reaches the modem again instead of answering SEND_TASK_IN_PROGRESS
        assertThatThrownBy(() -> sender.send(new SmsSendInfo("12345", "Hi"))).hasMessage("modem unplugged");
    }
}
