/*
 * Parses a reply field by field, turning the qp_parameters field into three on/off settings and
 * passing every other field to the base processDataItem.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;
import com.elneza.wp.comms.util.DataUtils;

import org.apache.commons.lang3.StringUtils;

public class QpCommandParser extends QProtocolCommandParser {
    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            for (int i = 0; i < items.length; i++) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                if ("qp_parameters".equals(qDataItem.getTag().name())) {
                    String enableString = "";
                    if(items[i].startsWith("E")){
                        // enabled flags are between "E" and "D"
                        enableString = StringUtils.substringBefore(items[i].substring(1), "D");
                    }
                    // Only letters between a leading "E" and the first "D" count, in any case.
                    // "EroDa" gives "ro", so auto restart and bypass become 1 and audible becomes
                    // 0, and a field not starting with "E" sets all three to 0.
                    enableString = enableString.toLowerCase();
                    DataUtils.saveData(DataTag.enableAutoRestart, enableString.contains("r") ? 1 : 0, deviceData);
                    DataUtils.saveData(DataTag.enableBypassWhenTurnOff, enableString.contains("o") ? 1 : 0, deviceData);
                    DataUtils.saveData(DataTag.enableAudible, enableString.contains("a") ? 1 : 0, deviceData);
                } else {
                    processDataItem(deviceData, qDataItem, items[i], profile);
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }
}
