/*
 * Pairs a COM port name with a usage code, and the constants are the codes for a port that is
 * free, used by a device or used by an SMS modem.
 */
package com.elneza.wp.bean.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * My own wrap of COM Port
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ComPort {
	public static final int USAGE_FREE = 0;
	public static final int USAGE_IN_USED_BY_DEVICE = 1;
	public static final int USAGE_IN_USED_BY_SMS_MODEM = 2;

	private String comPortName;
	private int usage;

}
