/*
 * Sends "-1" as "99999"; any other value is padded through the parent with length 5.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

public class LsTimerSetCommandParser extends IntSetCommandParser {
	
	public LsTimerSetCommandParser() {
		super(5);
	}

	@Override
	public String getParams() {
		if(this.getValue().equals("-1")) {
			return "99999";
		}
		return super.getParams();
	}
	
}
