/*
 * Enumerates digital input states, each with an integer id from 1 to 5, read through getId.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DigitalInputState {

  open(1),
  closed(2),
  openWithAlarm(3),
  closedWithAlarm(4),
  notUsed(5);

  private int id;
}
