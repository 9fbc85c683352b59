/*
 * Parses the QP parameters reply, passing every field except qp_parameters to the inherited
 * processDataItem. The qp_parameters field lists enabled options after a leading "E", up to the
 * first "D". Three option letters map to three enable flags, and each flag is written as 1 or 0 on
 * every reply, so options missing from the list are switched off.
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
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {

        try {
            for (int index = 0; index < responseParams.length; index++) {
                QDataItem dataItem = (QDataItem) profile.getReplyData().get(index);
                switch (dataItem.getTag().name()) {
                    case "qp_parameters":
                        // Enabled flags follow "E" up to the first "D"
                        String enableString = "";
                        // For example, "EraDo" leaves "raDo" after dropping the E, then "ra"
                        // before the D, which gives autoRestart 1, bypass 0 and audible 1. Without
                        // a leading "E" the string stays empty and all three flags are saved as 0.
                        // Without a "D", the whole remainder is used.
                        if (responseParams[index].startsWith("E")) {
                            enableString = StringUtils.substringBefore(responseParams[index].substring(1), "D");
                        }
                        // Lowercasing lets "R", "O" and "A" count too. The split on "D" has
                        // already happened, so a lowercase "d" does not end the enabled list.
                        enableString = enableString.toLowerCase();
                        DataUtils.saveData(DataTag.enableAutoRestart, enableString.contains("r") ? 1 : 0, deviceData);
                        DataUtils.saveData(DataTag.enableBypassWhenTurnOff, enableString.contains("o") ? 1 : 0, deviceData);
                        DataUtils.saveData(DataTag.enableAudible, enableString.contains("a") ? 1 : 0, deviceData); //enable audible alarm
                        break;
                    default:
                        processDataItem(deviceData, dataItem, responseParams[index], profile);
                }
            }
            return true;
        } catch (IllegalAccessException ex) {
            return false;
        }
    }
}
