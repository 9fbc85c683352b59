/*
 * Holds the status, start time and duration of a test-till-low battery test as nullable fields.
 */
package com.elneza.wp.bean.model;

import java.time.LocalDateTime;

import lombok.Data;

public @Data class BatteryTestData {

	private Integer testTillLowActionStatus;
	private LocalDateTime testTillLowStartTime;
	private Integer batTestTillLowDuration;
	public BatteryTestData() {}
}
