/*
 * Handles the battery-count reply. When the first profile item is tagged batteryCount, it records
 * lithium as the battery chemistry and stores the first reply field through the inherited
 * processDataItem. Any other first tag writes nothing but still returns true.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.BatteryChemistryType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BQSSCommandParser extends QProtocolCommandParser {

    private static final Logger log = LoggerFactory.getLogger(BQSSCommandParser.class);

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {

        try {
            QDataItem item = (QDataItem) profile.getReplyData().get(0);
            // Only the first profile item and the first reply field are examined. Further fields
            // are ignored.
            if ("batteryCount".equals(item.getTag().name())) {
                DataUtils.saveData(DataTag.batteryChemistryType, BatteryChemistryType.LITHIUM.getId(), deviceData);
                // The chemistry is saved before the count, so it is already stored even if
                // processing the count then fails.
                processDataItem(deviceData, item, responseParams[0], profile);
            }

            return true;

        } catch (Exception ex) {
            // Only the message is logged, not the stack trace, and false tells the caller that
            // parsing failed.
            log.error("BQSSCommandParser error " + ex.getMessage());
            return false;
        }
    }
}
