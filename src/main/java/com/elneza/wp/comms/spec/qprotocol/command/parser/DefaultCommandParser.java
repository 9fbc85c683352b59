/*
 * Hands the split reply fields straight to the inherited default parsing for the profile, adding
 * no command-specific handling.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

public class DefaultCommandParser extends QProtocolCommandParser {
    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        return defaultParser(items, profile, deviceData);
    }
}
