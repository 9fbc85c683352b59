/*
 * Holds warranty settings whose constraints name no group, so they run under the Default group.
 * autoSetStartTime must be present, while period and alarmWhenTimeLessThan are range checked only
 * when set.
 */
package com.elneza.wp.bean.po.sysconfig;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WarrantySetting {

	@Schema(
		description = "Enable automatically set maintenance start time as device first connect time"
	)
	@NotNull(message = "autoSetStartTime can not be null")
	private Boolean autoSetStartTime;

	@Schema(
		description = "Warranty period, unit is year, default 3 years, can be set to 1-5 years"
	)
	@Range(min = 1, max = 5, message = "period should between 1-5 years")
	private Integer period;

	@Schema(
		description = "Start time of imminent expiration alarm. Default is 30 days before expiration. Can be set from 7 to 90 days."
	)
	@Range(
		min = 7,
		max = 90,
		message = "alarmWhenTimeLessThan should between 7-90 years"
	)
	private Integer alarmWhenTimeLessThan;
}
