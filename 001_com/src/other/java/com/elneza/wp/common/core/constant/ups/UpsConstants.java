/*
 * Shared constants for UPS type, overall UPS status, voltage reporting type and model strings.
 * They are declared on an interface, so implementers and static imports can use them directly.
 */
package com.elneza.wp.common.core.constant.ups;

public interface UpsConstants {

	public static final int UPS_TYPE_UNKNOWN = 0;
	public static final int UPS_TYPE_OFF_LINE = 1;
	public static final int UPS_TYPE_ON_LINE = 2;
	public static final int UPS_TYPE_ON_LINE_PARALLEL = 3;
	public static final int UPS_TYPE_ON_LINE_PARALLEL_WITH_NS = 4;
	public static final int UPS_TYPE_ON_LINE_REDUNDANCY = 5;
	
	public static final int UPS_STATUS_NORMAL = 1;
	public static final int UPS_STATUS_ALARM = 2;
	public static final int UPS_STATUS_FAULT = 3;
	public static final int UPS_STATUS_COMM_LOST = 4;
	
	public static final int VOLTAGE_TYPE_IN_LINE = 0;
	public static final int VOLTAGE_TYPE_IN_PHASE = 1;

	/**
	 * Approximately the square root of 3, the ratio of line-to-line to line-to-neutral voltage in
	 * a three-phase system; for example, 230 V phase gives 230 × 1.732 ≈ 398.4 V line.
	 */
	public static final double VOLT_CONVERT_FACTOR_PHASE_TO_LINE = 1.732;

	public static final String MODEL_ONLINE = "ON-LINE";
    public static final String MODEL_OFFLINE = "LINE-INT";

    public static final int SHUTDOWN_DELAY_NO_ACTION = 99999;
}
