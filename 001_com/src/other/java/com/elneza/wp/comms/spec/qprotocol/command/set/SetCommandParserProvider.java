/*
 * Maps a CommandID to a newly built SetCommandParser, grouping IDs that share a parser type and
 * constructor argument; every ID without its own case falls back to the default parser.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

public class SetCommandParserProvider {

	private SetCommandParserProvider() {
		//Private constructor
	}

	/**
	 * A new parser is returned on every call, so callers never share instances; a null commandID
	 * makes the switch throw NullPointerException.
	 */
	public static SetCommandParser getSetCommandParser(CommandID commandID) {

		switch (commandID) {
			case P_SET:
			case P_SET_CASTLE:
				return new PSetCommandParser();
			case EB_SET:
			case TD_SET:
			case CF_SET:
				return new IntSetCommandParser(2);
			case SL_SET:
			case BV_SET:
			case BF_SET:
			case SF_SET:
			case EF_SET:
			case EV_SET:
				return new IntRangeSetCommandParser(3);
			case FUNCE_SET:
				return new FuncESetCommandParser();
			case FUNCD_SET:
				return new FuncDSetCommandParser();
			case LSASD01_SET:
			case LSASD02_SET:
			case LSARD01_SET:
			case LSARD02_SET:
				return new LsTimerSetCommandParser();
			// Same parser class as the group above, but built with 3 instead of 2.
			case V_SET:
				return new IntSetCommandParser(3);
			// Catches any ID not listed, including non-set commands.
			default:
				return new DefaultSetCommandParser();
		}
	}
}
