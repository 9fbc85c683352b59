/*
 * Picks a parser for each command ID according to its parameter layout. Every call returns a new
 * instance, because each parser keeps the values added to it as state.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandID;

public class SetCommandParserProvider {

	private SetCommandParserProvider() {
	}

	public static SetCommandParser getSetCommandParser(CommandID commandID) {
		switch (commandID) {
			case P_SET:
			case P_SET_CASTLE:
				return new PSetCommandParser();
            case FUNCD_SET:
				return new FuncDSetCommandParser();
			case FUNCE_SET:
				return new FuncESetCommandParser();
			case LSASD01_SET:
			case LSASD02_SET:
			case LSARD01_SET:
			case LSARD02_SET:
				return new LsTimerSetCommandParser();
			case EB_SET:
			case TD_SET:
			case CF_SET:
				return new IntSetCommandParser(2);
			case V_SET:
				return new IntSetCommandParser(3);
			case SL_SET:
			case BV_SET:
			case BF_SET:
			case SF_SET:
			case EF_SET:
			case EV_SET:
				return new IntRangeSetCommandParser(3);
			default:
				// Every other ID, such as AT_SET, GR_SET or AR_SET, gets the pass-through parser.
				return new DefaultSetCommandParser();
		}
	}
}
