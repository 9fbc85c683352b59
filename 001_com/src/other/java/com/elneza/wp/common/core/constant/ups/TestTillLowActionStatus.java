/*
 * Progress states of a test-till-low run, from None through command sent, in progress and done,
 * each with an int id.
 */
package com.elneza.wp.common.core.constant.ups;

public enum TestTillLowActionStatus {
	None(0),
	TestTillLowCommandSent(1),
	TestTillLowInProgress(2),
	TestTillLowDone(3),
	Invalid(-1),
	;
	
	private int id;
	
	/**
	 * Returns Invalid rather than null for an unknown id, for example idOf(5).
	 */
	public static TestTillLowActionStatus idOf(int id) {
		for(TestTillLowActionStatus type : TestTillLowActionStatus.values()) {
			if(type.getId() == id) {
				return type;
			}
		}
		return Invalid;
	}

	public int getId() {
		return id;
	}

	TestTillLowActionStatus(int id) {
		this.id = id;
	}
}
