/*
 * Handles a three-phase identity reply. parse takes the model and the rated capacity from fixed
 * character positions, masks those positions so the checksum check ignores them, and hands the
 * masked bytes to the base parse. parseCommand stores each field through processDataItem, except
 * ups_info. That field is a binary flag string that drives two alarms and the output phase count.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

public class WH3A3CommandParser extends QProtocolCommandParser {
	@Override
	public boolean parse(byte[] replyData, CommandProfile commandProfile, DeviceData deviceData) {
		// strData is built before the masking loop, so the model and capacity substrings still
		// read the device's own characters, not the 'x' mask.
		String strData = new String(replyData);

		if (strData.length() < commandProfile.getReplyMinLength()) {
			return false;
		}
		String model = strData.substring(13, 27).trim();

		// Mask the model info field before the check sum validation
		for (int i = 13; i < 43; i++) {
			replyData[i] = 'x';
		}
		if (!isValid(replyData, commandProfile)) {
			return false;
		}

		DataHandler.setModel(model, deviceData);

		// Three digits times 1000: "020" stores 20000 under ratingVa.
		Integer sysCapacity = Integer.parseInt(strData.substring(40, 43)) * 1000;
		DataUtils.saveData(DataTag.ratingVa, sysCapacity, deviceData);
		DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);

		return super.parse(replyData, commandProfile, deviceData);
	}

	@Override
	public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {

		try {
			QDataItem dataItem;
			for (int i = 0; i < items.length; ++i) {
				dataItem = commandProfile.getReplyData().get(i);
				switch (dataItem.getTag().name()) {
					default:
						processDataItem(deviceData, dataItem, items[i], commandProfile);
						break;
					case "ups_info":
						// The string is parsed as base 2, so "101" is 5. Bit 0x4 is set, so
						// OnMaintenanceBypass is set; 0x2 is clear, so BypassNoOutput is cleared;
						// 0x1 is set, giving three output phases.
						int info = Integer.parseInt(items[i], 2);
						if ((info & 0x0004) != 0) {
							EventHandler.setAlarm(EventCode.OnMaintenanceBypass, deviceData);
						} else {
							EventHandler.clearAlarm(EventCode.OnMaintenanceBypass, deviceData);
						}
						if ((info & 0x0002) != 0) {
							EventHandler.setAlarm(EventCode.BypassNoOutput, deviceData);
						} else {
							EventHandler.clearAlarm(EventCode.BypassNoOutput, deviceData);
						}

						DataUtils.saveData(DataTag.inputPhaseNumber, 3, deviceData);
						if ((info & 0x0001) != 0) {
							DataUtils.saveData(DataTag.outputPhaseNumber, 3, deviceData);
						} else {
							DataUtils.saveData(DataTag.outputPhaseNumber, 1, deviceData);
						}

						break;
				}
			}
			return true;
		} catch (IllegalAccessException e) {
			return false;
		}

	}
}
