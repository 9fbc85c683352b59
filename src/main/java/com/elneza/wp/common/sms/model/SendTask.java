/*
 * Pairs the SMS details to send with the listener told of the result.
 */
package com.elneza.wp.common.sms.model;

import com.elneza.wp.common.sms.listener.SmsSendListener;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SendTask {

  private SmsSendInfo smsSendInfo;

  private SmsSendListener listener;

}
