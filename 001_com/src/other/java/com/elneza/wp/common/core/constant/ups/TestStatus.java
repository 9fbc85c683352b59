/*
 * Battery test result states, each tied to a fixed int id from 0 (None) to 7 (TestScheduled).
 */
package com.elneza.wp.common.core.constant.ups;

public enum TestStatus {
	None(0),
	DoneAndPassed(1),
	DoneAndWarning(2),
	DoneAndError(3),
	Aborted(4),
	InProgress(5),
	NoTestInitiated(6),
	TestScheduled(7),
	;
	
	private int id;
	
	public int getId() {
		return id;
	}

	TestStatus(int id) {
		this.id = id;
	}
}
