/*
 * Shutdown settings bean whose wrapper-typed fields stay null when unset, unlike primitive zero
 * defaults.
 */
package com.elneza.wp.rest.model.sps;

import lombok.Data;

@Data
public class ShutdownSettings
{
   private Integer action;
   private Boolean runScript;
   private String scriptPath;
   private Integer shutdownDelay;
   private Integer shutdownDuration;
}
