/*
 * Warranty states with int ids from 0, where 0 stands for a warranty whose start time is not set.
 */
package com.elneza.wp.common.core.constant.ups;

public enum WarrantyStatus {
	StartTimeNotSet(0),
	Normal(1),
	ExpiresSoon(2),
	Expired(3),
	;
	
	private int id;
	
	public int getId() {
		return id;
	}

	WarrantyStatus(int id) {
		this.id = id;
	}
}
