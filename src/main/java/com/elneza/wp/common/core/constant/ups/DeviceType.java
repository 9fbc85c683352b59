/*
 * Maps device kinds to integer ids; idOf and fromId scan the constants and fall back to Invalid
 * (-1) instead of null.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum DeviceType {

  UPS(1),
  AC(2),
  PDU(3),
  Invalid(-1);

  private int id;

  public static DeviceType idOf(final int id) {
    for (DeviceType type : DeviceType.values()) {
      if (type.getId() == id) return type;
    }

    return Invalid;
  }

  public static DeviceType fromId(int id) {
    return idOf(id);
  }
}
