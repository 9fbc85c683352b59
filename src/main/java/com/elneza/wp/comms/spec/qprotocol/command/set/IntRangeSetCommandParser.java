/*
 * Collects a high and a low limit by checking whether each lower-cased parameter name contains
 * "high" (checked first) or "low"; names with neither are dropped. getParams passes both through
 * zeroPaddingPrefix with the given length and joins them high first, separated by a space.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.comms.spec.common.util.DataConvertUtils;

public class IntRangeSetCommandParser implements SetCommandParser {

	private String lowValue;
	private String highValue;
	private int length;

	public IntRangeSetCommandParser(int length) {
		this.length = length;
	}

	@Override
	public void addParam(String name, String value) {
		if (name.toLowerCase().contains("high")) {
			highValue = value;
		}
		else if (name.toLowerCase().contains("low")) {
			lowValue = value;
		}

	}

	@Override
	public String getParams() {
		String hValue = DataConvertUtils.zeroPaddingPrefix(highValue, length);
		String lValue = DataConvertUtils.zeroPaddingPrefix(lowValue, length);
		return hValue + " " + lValue;
	}



}
