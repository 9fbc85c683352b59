/*
 * Contract for turning a raw reply into device data for a command profile, reporting success.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

public interface CommandParser {
    boolean parse(byte[] replyData, CommandProfile commandProfile, DeviceData deviceData);
}
