/*
 * Sets the BatteryTestFail alarm when the first reply field parses to the integer 1 and clears it
 * for any other integer.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.EventCode;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电池测试结果
 */
public class ZCommandParser extends QProtocolCommandParser {
    private static final Logger log = LoggerFactory.getLogger(ZCommandParser.class);

    @Override
    public boolean parseCommand(String[] items, CommandProfile commandProfile, DeviceData deviceData) {
        try {
            // A non-numeric field logs the error and returns false, leaving the alarm as it was;
            // "01" still parses to 1 and sets it.
            int testFailed = Integer.parseInt(items[0]);
            if (testFailed==1){
                EventHandler.setAlarm(EventCode.BatteryTestFail,deviceData);
            } else {
                EventHandler.clearAlarm(EventCode.BatteryTestFail,deviceData);
            }
        } catch (NumberFormatException e) {
            log.error(e.toString());
            return false;
        }
        return true;
    }

}
