/*
 * Carries the data-log interval plus data-log and event-log retention days, with Hibernate
 * Validator range checks on the two retention fields.
 */
package com.elneza.wp.bean.po.sysconfig;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Schema(description = "Device event log and data log setting")
public class LogSetting {
    /**
     * Value and unit are separate fields with no validation annotations, so nothing in this class
     * ties the value to each unit's range.
     */
    @Schema(description = "Data log interval, default is 1 hour, and can be set to 1-59m or 1-23h or 1d")
    private Integer dataLogIntervalValue;
    @Schema(description = "Data log unit, can be set: m (minutes), h (hours), d (days)")
    private String dataLogIntervalUnit;
    @Schema(description = "Data log retention days,  default is 90 days, can be set from 7d to 365d")
    @Range(min = 7, max = 365, message = "dataLogKeepTime is out of range(7-365)")
    private Integer dataLogKeepTime;
    /**
     * The upper bound evaluates to 1095; both Range checks include their limits and pass on null.
     */
    @Schema(description = "Event log retention days,  default is 90 days, can be set from 7d to 365*3 d")
    @Range(min = 7, max = 365 * 3, message = "eventLogKeepTime is out of range(7d-365*3d)")
    private Integer eventLogKeepTime;
}
