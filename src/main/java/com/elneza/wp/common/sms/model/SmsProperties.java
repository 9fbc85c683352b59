/*
 * Settings for the SMS modem's serial port, phone number format and SIM PIN; as each field is an
 * immutable String, Integer or Boolean, a clone shares no mutable state.
 */
package com.elneza.wp.common.sms.model;

import lombok.Data;

/**
 * SMS短信配置
 *
 **/
@Data
public class SmsProperties implements Cloneable {

  private String comPort;

  private Integer baudRate;

  private Integer phoneNumberFormat;

  private Boolean enablePinCode;

  private String pinCode;


  /**
   * 浅拷贝，克隆失败时返回自身。
   */
  @Override
  public SmsProperties clone() {
    try {
      return (SmsProperties) super.clone();
    } catch (CloneNotSupportedException e) {
      return this;
    }
  }

}
