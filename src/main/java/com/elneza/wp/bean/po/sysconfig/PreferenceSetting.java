/*
 * Holds the user's display and alarm preferences. Lombok @Data generates the accessors, equals,
 * hashCode and toString, and the two constructors allow empty or full construction.
 */
package com.elneza.wp.bean.po.sysconfig;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PreferenceSetting {

	@Schema(
		description = "Date format, can be yyyy/mm/dd, dd/mm/yyyy, mm/dd/yyyy, default is yyyy/mm/dd"
	)
	private String dateFormat;

	@Schema(
		description = "Temperature format, can be c or f, c means celsius, f means fahrenheit, default is c"
	)
	private String temperatureUnit;

	/**
	 * These are boxed Booleans, so each flag can be null when a request omits it, separate from
	 * true or false.
	 */
	@Schema(description = "Allow pop up alarm notification in local system")
	private Boolean allowPopupAlarm;

	@Schema(description = "enable alarm beep")
	private Boolean enableAlarmSound;

	@Schema(description = "enable event sound")
	private Boolean enableEventSound;
}
