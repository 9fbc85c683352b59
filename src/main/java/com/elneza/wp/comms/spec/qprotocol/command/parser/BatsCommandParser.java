/*
 * Maps the first reply field, a one-letter battery status, onto three alarms on the device data,
 * setting the matching one and clearing the rest.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BatsCommandParser extends QProtocolCommandParser {
    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            // Only the first field is read, so items must hold at least one element; any further
            // fields are ignored.
            String batStatus = items[0];
            // Each check sets or clears its own alarm, so "H" sets OverCharge and clears the other
            // two, while any unlisted letter clears all three.
            if ("O".equals(batStatus)) {
                EventHandler.setAlarm(EventCode.BatNotEngaged, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatNotEngaged, deviceData);
            }

            if ("W".equals(batStatus)) {
                EventHandler.setAlarm(EventCode.BatteryMaintenanceInform, deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatteryMaintenanceInform, deviceData);
            }

            if ("H".equals(batStatus)) {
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
