/*
 * Encodes the ECO and converter-mode flags as a bit mask. Bit 0 is set for ECO and bit 1 for
 * converter, each only when the stored value equals the setValue the subclass passes in. addParam
 * keeps every name it is given, so a later value for the same name replaces the earlier one.
 */
package com.elneza.wp.comms.spec.qprotocol.command.set;

import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.util.DataConvertUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class FuncSetCommandParser implements SetCommandParser {

	private Map<String, String> valueMap = new HashMap<>();
	private String setValue;

	public FuncSetCommandParser(String setValue) {
		this.setValue = setValue;
	}

	@Override
	public void addParam(String name, String value) {
		valueMap.put(name, value);
	}

	@Override
	public String getParams() {
		long value = 0;

		// parse ECO mode
		if (valueMap.containsKey(DataTag.enableEcoMode.name())
				&& valueMap.get(DataTag.enableEcoMode.name()).equals(setValue)) {
			value |= 1;
		}
		// parse Converter mode
		if (valueMap.containsKey(DataTag.enableConverterMode.name())
				&& valueMap.get(DataTag.enableConverterMode.name()).equals(setValue)) {
			value |= (1 << 1);
		}
		String result = null;
		// No matching flag yields null rather than a zero mask; if both flags match, the mask is 1
		// | 2 = 3, which becomes hex "3" before zeroPaddingPrefix is applied with length 8.
		if (value != 0) {
			result = Long.toHexString(value).toUpperCase();
			return DataConvertUtils.zeroPaddingPrefix(result, 8);
		}
		return null;
	}

}
