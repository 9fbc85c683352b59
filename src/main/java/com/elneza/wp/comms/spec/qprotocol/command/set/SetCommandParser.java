package com.elneza.wp.comms.spec.qprotocol.command.set;

/**
 * A convert to transform parameter values to Q protocol command params.
 * This convert may vary for each command cause each of the commands may have
 * different parameter structure.
 * 
 */
public interface SetCommandParser {


	/**
	 * Called once per field mapped to the same command, before getParams. Implementations hold
	 * state between the calls.
	 */
	void addParam(String name, String value);

	String getParams();
}
