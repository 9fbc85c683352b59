/*
 * Declares an SMS sending contract with a configuration setter, a send that returns a result code,
 * and a listener-based asynchronous send.
 */
package com.elneza.wp.common.sms.service;

import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.sms.listener.SmsSendListener;
import com.elneza.wp.common.sms.model.SmsProperties;
import com.elneza.wp.common.sms.model.SmsSendInfo;

public interface SmsSender {

    void setProperties(SmsProperties smsProperties);

    ResultCode send(SmsSendInfo sendInfo);

    /**
     * Returns nothing, so the caller can only learn the outcome through the supplied listener.
     */
    void sendAsync(SmsSendInfo sendInfo, SmsSendListener listener);
}
