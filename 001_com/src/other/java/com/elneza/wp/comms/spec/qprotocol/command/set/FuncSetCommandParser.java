/*
 * Builds a function-flag bitmask. addParam collects name/value pairs, and getParams tests four
 * known function names against the setValue given to the constructor, then renders the resulting
 * mask as upper-case hex handed to zeroPaddingPrefix with length 8.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class FuncSetCommandParser implements SetCommandParser {
	private Map<String, String> valueMap = new HashMap<>();
	private final int length = 8;
	private String setValue;

	public FuncSetCommandParser(String setValue) {
		this.setValue = setValue;
	}

	@Override
	public void addParam(String name, String value) {
		// A repeated name keeps only its last value.
		valueMap.put(name, value);
	}

	@Override
	public String getParams() {
		// Each function whose value matches setValue sets its bit in the mask
		long value = 0x00;
		if (valueMap.containsKey(DataTag.enableEcoMode.name()) && valueMap.get(DataTag.enableEcoMode.name()).equals(setValue)) {
			value |= 1;
		}
		if (valueMap.containsKey(DataTag.enableConverterMode.name()) && valueMap.get(DataTag.enableConverterMode.name()).equals(setValue)  ) {
			value |= 1<<1;
		}
		if (valueMap.containsKey(DataTag.enableBypassAuto.name()) && valueMap.get(DataTag.enableBypassAuto.name()).equals(setValue)) {
			value |= 1<<9;
		}
		if (valueMap.containsKey(DataTag.batteryDeepDischargeProtect.name()) && valueMap.get(DataTag.batteryDeepDischargeProtect.name()).equals(setValue)) {
			value |= 1<<5;
		}

		String result = null;
		// When nothing matches, the result is null rather than a zero mask; for example, eco mode
		// plus bypass auto gives 1 | 1<<9 = 0x201, which becomes hex "201".
		if (value != 0x00) {
			result = Long.toHexString(value).toUpperCase();
			result = DataConvertUtils.zeroPaddingPrefix(result, length);
		}
		return result;
	}

}
