/*
 * Reads the protocol identifier from the first reply field and stores it in the device data.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.util.DataUtils;

public class PiCommandParser extends QProtocolCommandParser {
    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            // Parsed as base 16, so "1A" becomes 26; a bad or missing field falls into the catch
            // and returns false with nothing stored.
            Integer protocolId = Integer.valueOf(items[0], 16);
            DataUtils.saveData(DataTag.protocolId, protocolId, deviceData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
