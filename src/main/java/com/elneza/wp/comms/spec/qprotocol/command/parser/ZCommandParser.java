/*
 * Turns the first field of a parsed Z response into the battery-test-fail alarm on the device
 * data, and returns whether that field was a valid integer.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ZCommandParser extends QProtocolCommandParser {


    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            // items must hold at least one element, since only NumberFormatException is caught; 1
            // sets the alarm and any other integer, such as 0 or 2, clears it.
            int testFailed = Integer.parseInt(items[0]);
            if (testFailed == 1) {
                EventHandler.setAlarm(EventCode.BatteryTestFail, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatteryTestFail, deviceData);
            }
            return true;
        } catch (NumberFormatException e) {
            log.error(e.toString());
            // A non-numeric field leaves the alarm state untouched.
            return false;
        }
    }
}
