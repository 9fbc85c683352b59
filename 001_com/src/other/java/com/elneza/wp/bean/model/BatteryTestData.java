/*
 * Mutable holder for a battery test's action status, start time and duration.
 */
package com.elneza.wp.bean.model;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class BatteryTestData {
    private Integer testTillLowActionStatus;
    private LocalDateTime testTillLowStartTime;
    private Integer batTestTillLowDuration;
}
