/*
 * Describes a serial port by name together with a usage code.
 */
package com.elneza.wp.bean.model;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class ComPort {

	public static final int USAGE_FREE = 0;

	public static final int USAGE_IN_USED_BY_DEVICE = 1;

	public static final int USAGE_IN_USED_BY_SMS_MODEM = 2;

	@Schema(description = "Serial Port name")
	private String comPortName;

	/**
	 * Expected to hold one of the USAGE_ constants above; as a primitive int it defaults to 0,
	 * which is USAGE_FREE.
	 */
	@Schema(description = "Serial port usage, 0 - free, 1 - used by device, 2 - used by SMS ")
	private int usage;
}
