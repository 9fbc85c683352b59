/*
 * Lists six battery states, each carrying an integer id from 1 to 6, exposed by getId.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum BatteryStatus {

  UNKNOWN(1),
  NORMAL(2),
  LOW(3),
  DEPLETED(4),
  DISCHARGING(5),
  FAILURE(6);

  private int id;
}
