/*
 * Pairs the two battery chemistries with integer ids 0 and 1, read through getId.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum BatteryChemistryType {

	ACID(0),
	LITHIUM(1);

	private int id;
}
