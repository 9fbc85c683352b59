/*
 * Holds the serial-port SMS modem settings plus a test message, checked by Jakarta Validation in
 * two groups. UpdateGroup covers the modem fields and every script check. ShutdownActionQueryGroup
 * also requires test content and a recipient. Every constraint names a group, so validating with
 * only the Default group applies none of them.
 */
package com.elneza.wp.bean.po.sysconfig;

import com.elneza.wp.common.core.validator.annotion.DiscreteInteger;
import com.elneza.wp.common.core.validator.group.ShutdownActionQueryGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Pattern;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SmsSetting {

	@Schema(description = "Serial port connected to GSM/CDMA Modem")
	@Xss(
		message = "The com port cannot contain script characters.",
		groups = { UpdateGroup.class }
	)
	private String comPort;

	/**
	 * Values are limited to the listed rates, so 57600 is not in the list even though it is a
	 * common rate.
	 */
	@Schema(description = "Baud rate of the serial port")
	@DiscreteInteger(
		values = {
			2400, 9600, 19200, 38400, 115200, 230400, 460800, 921600
		},
		message = "baudRate is invalid",
		groups = { UpdateGroup.class, ShutdownActionQueryGroup.class }
	)
	private Integer baudRate;

	@Schema(
		description = "Format of phone number. 0 = National, 1- International. A phone number in international format looks like 46701234567 (where the country code is 46). In the national (or unknown) format the same phone number would look like 0701234567."
	)
	@Range(
		min = 0,
		max = 1,
		message = "phoneNumberFormat is out of range(0-1)",
		groups = { UpdateGroup.class, ShutdownActionQueryGroup.class }
	)
	private Integer phoneNumberFormat;

	@Schema(
		description = "Whether lock your SIM card with a PIN (personal identification number) so an identification code is required to make phone calls and use mobile data."
	)
	private Boolean enablePinCode;

	@Schema(
		description = "Never try to guess a SIM PIN code. The wrong guess can permanently lock your SIM card, and then you would need a new SIM card. "
	)
	@Pattern(
		regexp = "^\\d{4,8}$",
		message = "PIN Code should be 4-8 digits",
		groups = { UpdateGroup.class, ShutdownActionQueryGroup.class }
	)
	@Xss(
		message = "The pin code cannot contain script characters.",
		groups = { UpdateGroup.class }
	)
	private String pinCode;

	@Schema(description = "Test content. ")
	@NotBlank(
		message = "Content can not be empty",
		groups = { ShutdownActionQueryGroup.class }
	)
	@Xss(
		message = "The content cannot contain script characters.",
		groups = { ShutdownActionQueryGroup.class, UpdateGroup.class }
	)
	private String content;

	@Schema(description = "Phone number to receive test SMS. ")
	@NotBlank(
		message = "Phone number can not be empty",
		groups = { ShutdownActionQueryGroup.class }
	)
	@Xss(
		message = "The to cannot contain script characters.",
		groups = { ShutdownActionQueryGroup.class, UpdateGroup.class }
	)
	private String to;
}
