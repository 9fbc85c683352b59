/*
 * Handles an identity reply. parse takes the input source count, the model and both phase counts
 * from fixed character positions, masks bytes 16 to 45 so the checksum check ignores them, and
 * passes the masked bytes to the base parse. parseCommand runs the default field parsing and then
 * recalculates the battery voltage rating.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.util.DataUtils;

public class WhCommandParser extends QProtocolCommandParser {
	@Override
	public boolean parse(byte[] replyData, CommandProfile commandProfile, DeviceData deviceData) {
		String strData = new String(replyData);

		if (strData.length() < commandProfile.getReplyMinLength()) {
			return false;
		}

		Integer inputSourceNumber = 1;
		// Byte 41 is inside the masked range, so it must be read before the loop overwrites it;
		// only '2' gives two sources.
		if (replyData[41] == '2') {
			inputSourceNumber = 2;
		}

		// Mask the model info field before the check sum validation
		for (int i = 16; i < 46; i++) {
			replyData[i] = 'x';
		}
		if (!isValid(replyData, commandProfile)) {
			return false;
		}

		// These substrings come from strData, built before masking, so they still see the real
		// model text and the phase digits at positions 43 and 45.
		String model = strData.substring(16, 41).trim();
		DataHandler.setModel(model, deviceData);
		DataUtils.saveData(DataTag.inputSourceNumber, inputSourceNumber, deviceData);
		Integer inputPhaseNumber = Integer.parseInt(strData.substring(43, 44));
		Integer outputPhaseNumber = Integer.parseInt(strData.substring(45, 46));
		DataUtils.saveData(DataTag.inputPhaseNumber, inputPhaseNumber, deviceData);
		DataUtils.saveData(DataTag.outputPhaseNumber, outputPhaseNumber, deviceData);
		return super.parse(replyData, commandProfile, deviceData);
	}

	@Override
	public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {
		// The battery rating is recalculated after defaultParser even when defaultParser returns
		// false, and its outcome does not change the returned result.
		boolean result = defaultParser(items, commandProfile, deviceData);
		DataHandler.calculateRatingBatVolt(deviceData);
		return result;
	}
}
