/*
 * Maps connection kinds to integer ids, with invalid (-1) returned when a lookup finds no match.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ConnectionType {

  serial(1),
  usbSerial(2),
  hid(3),
  nmc2(4),
  snmp(5),
  modbusTcp(6),
  modbusSerial(7),
  shutSerial(8),
  invalid(-1);

  private int id;

  /**
   * Scans the constants in declaration order, so an unmatched id such as 9 yields invalid rather
   * than null.
   */
  public static ConnectionType idOf(final int id) {
    for (ConnectionType type : ConnectionType.values()) {
      if (type.getId() == id) return type;
    }

    return invalid;
  }

  public static ConnectionType fromId(int id) {
    return idOf(id);
  }
}
