/*
 * Turns a one-letter battery warning code into three alarm states. Each letter sets its own alarm
 * and clears the other two, so after each reply at most one of the three is active.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatsCommandParser extends QProtocolCommandParser {

    private static final Logger log = LoggerFactory.getLogger(BatsCommandParser.class);

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {
        try {
            // For example, "W" sets BatteryMaintenanceInform and clears BatNotEngaged and
            // OverCharge. Any other text, including lowercase letters, clears all three.
            String warningCode = responseParams[0];
            if ("O".equals(warningCode)) {
                EventHandler.setAlarm(EventCode.BatNotEngaged, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatNotEngaged, deviceData);
            }

            if ("W".equals(warningCode)) {
                EventHandler.setAlarm(EventCode.BatteryMaintenanceInform, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatteryMaintenanceInform, deviceData);
            }

            if ("H".equals(warningCode)) {
                EventHandler.setAlarm(EventCode.OverCharge, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.OverCharge, deviceData);
            }

            return true;
        } catch (NumberFormatException e) {
            log.error(e.toString());
            return false;
        }
    }
}
