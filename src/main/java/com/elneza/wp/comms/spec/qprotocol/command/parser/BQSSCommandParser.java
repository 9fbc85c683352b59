/*
 * Parses the reply to the battery-count query, looking only at the profile's first reply item and
 * the first reply field.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.BatteryChemistryType;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class BQSSCommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {

        try {
            QDataItem qDataItem = profile.getReplyData().getFirst();
            // Something is stored only when the first item is tagged batteryCount: the chemistry
            // is set to lithium and the field is processed as the count. Otherwise the method
            // still returns true with nothing saved. Any exception, such as an empty reply list,
            // gives false.
            if ("batteryCount".equals(qDataItem.getTag().name())) {
                DataUtils.saveData(DataTag.batteryChemistryType, BatteryChemistryType.LITHIUM.getId(), deviceData);
                processDataItem(deviceData, qDataItem, items[0], profile);
            }
            return true;
        } catch (Exception e) {
            log.error("BQSSCommandParser error " + e.getMessage());
            return false;
        }
    }
}
