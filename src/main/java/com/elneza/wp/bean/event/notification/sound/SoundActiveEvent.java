/*
 * Plain holder for a device's sound event; Lombok generates accessors and equality.
 */
package com.elneza.wp.bean.event.notification.sound;

import lombok.Data;

@Data
public class SoundActiveEvent {
  private String deviceId;
  private String eventCode;
  private Integer eventState;
}
