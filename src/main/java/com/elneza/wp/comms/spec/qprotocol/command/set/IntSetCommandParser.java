package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.comms.spec.common.util.DataConvertUtils;

import lombok.Data;

/**
 * A convert to transform a parameter value to Q protocol command params.
 * This convert target to the most Q protocol commands, which use integer type
 * as the parameter
 * 
 */
@Data
public class IntSetCommandParser implements SetCommandParser {

	private String value;
	private int length;

	/**
	 * @param length
	 *            the integer parameter length. such as when we send "ES XX a yyyy", a
	 *            equals 1, yyyy equals 4
	 */
	public IntSetCommandParser(int length) {
		this.length = length;
	}

	/**
	 * If more than one value is added, the last one wins.
	 */
	@Override
	public void addParam(String name, String value) {

		// In one command id, we only expect there is only one parameter
		this.value = value;
	}

	@Override
	public String getParams() {
		return DataConvertUtils.zeroPaddingPrefix(value, length);
	}
	
	

}
