package com.elneza.wp.common.sms.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Where an SMS goes and what it says; several phone numbers are separated by commas.
 */
@Data
@AllArgsConstructor
public class SmsSendInfo {

  private String to;

  private String content;

}
