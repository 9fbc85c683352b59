/*
 * Builds the function bit mask from the ECO and converter flags whose value is "0".
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

public class FuncDSetCommandParser extends FuncSetCommandParser {
	
	public FuncDSetCommandParser() {
		super("0");
	}
}
