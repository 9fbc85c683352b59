/*
 * Callback that receives the ResultCode when an SMS send finishes.
 */
package com.elneza.wp.common.sms.listener;

import com.elneza.wp.common.core.response.ResultCode;

public interface SmsSendListener {

  void onCompleted(ResultCode resultCode);

}
