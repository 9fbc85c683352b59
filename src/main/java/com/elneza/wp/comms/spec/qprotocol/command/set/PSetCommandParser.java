/*
 * Builds the flag string for P_SET and P_SET_CASTLE from three boolean tags: audible (A),
 * auto-restart (R) and bypass-when-off (O). Each tag that is present adds its letter to the enable
 * group when its value is "1", and to the disable group for any other value; absent tags add
 * nothing. Other names are stored but never read.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.common.core.constant.ups.data.DataTag;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class PSetCommandParser implements SetCommandParser {

	private Map<String, String> valueMap = new HashMap<>();

	@Override
	public void addParam(String name, String value) {
		valueMap.put(name, value);
	}

	@Override
	public String getParams() {
		StringBuffer result = new StringBuffer();
		StringBuffer enable = new StringBuffer();
		StringBuffer disable = new StringBuffer();

		// parse enable audible
		if (valueMap.containsKey(DataTag.enableAudible.name())) {
			if (valueMap.get(DataTag.enableAudible.name()).equals("1")) {
				enable.append("A");
			}
			else {
				disable.append("A");
			}
		}

		// parse enable restart
		if (valueMap.containsKey(DataTag.enableAutoRestart.name())) {
			if (valueMap.get(DataTag.enableAutoRestart.name()).equals("1")) {
				enable.append("R");
			}
			else {
				disable.append("R");
			}
		}

		// parse enable bypass when turn off
		if (valueMap.containsKey(DataTag.enableBypassWhenTurnOff.name())) {
			if (valueMap.get(DataTag.enableBypassWhenTurnOff.name()).equals("1")) {
				enable.append("O");
			}
			else {
				disable.append("O");
			}
		}

		// Enable letters come first after "E", then disable letters after "D". For example,
		// audible "1" and restart "0" give "EADR", and an empty map gives "".
		if (ObjectUtils.isNotEmpty(enable)) {
			result.append("E" + enable);
		}

		if (ObjectUtils.isNotEmpty(disable)) {
			result.append("D" + disable);
		}

		return result.toString();
	}

}
