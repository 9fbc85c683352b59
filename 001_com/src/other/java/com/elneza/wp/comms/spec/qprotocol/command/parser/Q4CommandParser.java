/*
 * Parses the Q4 status reply, passing every field except q4_status to the inherited
 * processDataItem. The q4_status field is a string of letters. Each letter in the chosen warning
 * table sets its alarm, and each absent letter clears its alarm. The same string is then reduced
 * to a single test status. Protocol 32 uses the Aeg warning table and does not treat K as "no test
 * initiated".
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.polling.handler.EventHandler;
import com.elneza.wp.comms.spec.qprotocol.command.parser.rule.CharToWarning;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.List;

public class Q4CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {
        try {
            List<CharToWarning> warningDefines;
            int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
            // Only protocol 32 selects the Aeg table here, whereas the function-flag parser treats
            // both 32 and 33 as Aeg.
            if (protocolId == 32) {
                warningDefines = CharToWarning.getQ4WarningsAeg();
            } else {
                warningDefines = CharToWarning.getQ4Warnings();
            }
            for (int index = 0; index < responseParams.length; index++) {
                QDataItem dataItem = (QDataItem) profile.getReplyData().get(index);
                switch (dataItem.getTag().name()) {
                    case "q4_status":
                        String status = responseParams[index];
                        for (CharToWarning warning : warningDefines) {
                            // Each letter is matched anywhere in the string, so letter order and
                            // repeats do not matter.
                            if (status.contains(Character.toString(warning.getC()))) {
                                EventHandler.setAlarm(warning.getEventCode(), deviceData);
                            } else {
                                EventHandler.clearAlarm(warning.getEventCode(), deviceData);
                            }
                        }
                        // The first letter found in the order E, I, J, K, L wins. For example,
                        // "EJ" gives InProgress. A string with none of these letters keeps None,
                        // and under protocol 32 a lone "K" also ends as None.
                        int iTestStatus = TestStatus.None.getId();
                        if (status.contains("E")) {
                            iTestStatus = TestStatus.InProgress.getId();
                        } else if (status.contains("I")) {
                            iTestStatus = TestStatus.DoneAndPassed.getId();
                        } else if (status.contains("J")) {
                            iTestStatus = TestStatus.DoneAndError.getId();
                        } else if (status.contains("K") && (protocolId != 32)) {
                            iTestStatus = TestStatus.NoTestInitiated.getId();
                        } else if (status.contains("L")) {
                            iTestStatus = TestStatus.None.getId();
                        }
                        DataHandler.setTestStatus(iTestStatus, deviceData);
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
