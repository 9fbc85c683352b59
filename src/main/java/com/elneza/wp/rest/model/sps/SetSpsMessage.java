/*
 * Carries a power source and shutdown settings together; Lombok generates accessors.
 */
package com.elneza.wp.rest.model.sps;

import lombok.Data;

@Data
public class SetSpsMessage {
  private PowerSource powerSource;
  private ShutdownSettings shutdownSettings;
}
