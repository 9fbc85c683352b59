/*
 * Returns the last value given to addParam unchanged, ignoring its name; null before any value is
 * added.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

public class DefaultSetCommandParser implements SetCommandParser {

	private String value;

	@Override
	public void addParam(String name, String value) {
		this.value = value;

	}

	@Override
	public String getParams() {
		return value;
	}

}
