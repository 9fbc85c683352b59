/*
 * Maps a battery-module status reply onto per-module battery data. The loop walks the reply fields
 * in profile order. It remembers the module address, then writes that module's state of health and
 * its comm-lost and needs-replacement flags through LithiumBatteryUtils. The moduleAddress field
 * must come before the other fields, because they are all keyed by the address it sets.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.spec.qprotocol.util.LithiumBatteryUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BQMSCommandParser extends QProtocolCommandParser {

    private static final Logger log = LoggerFactory.getLogger(BQMSCommandParser.class);

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {

        try {
            // Stays -1 until a moduleAddress field is parsed, so any SOH or alarm field that comes
            // before it is written against module -1.
            int batModule = -1;
            for (int index = 0; index < responseParams.length; index++) {
                // Reply field i is described by profile item i. If the reply has more fields than
                // the profile, get(index) throws, and the catch below turns that into false.
                QDataItem item = (QDataItem) profile.getReplyData().get(index);
                switch (item.getTag().name()) {
                    case "moduleAddress":
                        batModule = Integer.parseInt(responseParams[index]);
                        LithiumBatteryUtils.setBatModuleExist(batModule, "1", deviceData);
                        break;
                    case "bat1SOH":
                        // Parsing and re-stringing normalises the text, for example "095" becomes
                        // "95". Non-numeric text throws and ends the parse.
                        LithiumBatteryUtils.setBatModuleSOH(batModule, String.valueOf(Integer.parseInt(responseParams[index])), deviceData);
                        break;
                    case "bat1CommLost":
                        int iAlarm = Integer.parseInt(responseParams[index]);
                        // Bit 0x0001 drives comm-lost, and either bit 0x0002 or bit 0x0004 drives
                        // replacement. For example, iAlarm 6 gives comm-lost "0" and replacement
                        // "1".
                        if ((iAlarm & 0x0001) == 0) {
                            LithiumBatteryUtils.setBatModuleCommLost(batModule, "0", deviceData);
                        } else {
                            LithiumBatteryUtils.setBatModuleCommLost(batModule, "1", deviceData);
                        }
                        if (((iAlarm & 0x0002) == 0) && ((iAlarm & 0x0004) == 0)) {
                            LithiumBatteryUtils.setBatModuleNeedReplacement(batModule, "0", deviceData);
                        } else {
                            LithiumBatteryUtils.setBatModuleNeedReplacement(batModule, "1", deviceData);
                        }
                        break;
                }

            }
            return true;

        } catch (Exception ex) {
            // Any exception yields false, and fields already written for this reply stay written.
            return false;
        }
    }

}
