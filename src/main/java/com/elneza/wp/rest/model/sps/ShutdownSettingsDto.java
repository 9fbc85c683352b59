/*
 * Shutdown settings input where only action carries validation constraints.
 */
package com.elneza.wp.rest.model.sps;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNull;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.Data;

@Data
public class ShutdownSettingsDto
{
   /**
    * Bean Validation accepts only 0, 1 or 2.
    */
   @IntegerNotNull
   @Min(0)
   @Max(2)
   private Integer action;

   private String scriptPath;
   /**
    * Primitive, so it is false when unset, never null.
    */
   private boolean notService = false;
   private Integer shutdownDelay;
   private Integer shutdownDuration;
}
