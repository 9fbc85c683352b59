/*
 * Parses the reply to the Q4 status query. Fields are matched by position to the profile's reply
 * items, and all but the status field go through processDataItem. The field tagged q4_status is a
 * string of letter codes: each letter's presence raises its warning alarm and its absence clears
 * it. Certain letters also give the battery test status. Protocol 32 uses its own warning list and
 * never reports that no test was initiated.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.comms.constant.ProtocolID;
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
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {

        try {
            int protocolId = deviceData.getAssetDeviceDao().getProtocolId();
            List<CharToWarning> warningDefines;
            if (protocolId == ProtocolID.PROTOCOL_AEG1_3) {
                warningDefines = CharToWarning.getQ4WarningsAeg();
            } else {
                warningDefines = CharToWarning.getQ4Warnings();
            }
            for (int i = 0; i < items.length; i++) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                if ("q4_status".equals(qDataItem.getTag().name())) {
                    String status = items[i];

                    for (CharToWarning warning : warningDefines) {
                        // A letter counts wherever it appears in the string, so the order of
                        // letters does not matter.
                        if (status.contains(Character.toString(warning.getC()))) {
                            EventHandler.setAlarm(warning.getEventCode(), deviceData);
                        } else {
                            EventHandler.clearAlarm(warning.getEventCode(), deviceData);
                        }
                    }

                    int testStatus = getTestStatus(status, protocolId);
                    DataHandler.setTestStatus(testStatus, deviceData);
                } else {
                    processDataItem(deviceData, qDataItem, items[i], profile);
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            // Only IllegalAccessException is turned into false; other exceptions reach the caller.
            return false;
        }
    }

    /**
     * Letters are checked in priority order E, I, J, K. For example, a status holding both E and J
     * gives InProgress, and one holding none of them gives None.
     */
    private static int getTestStatus(String status, int protocolId) {
        int testStatus = TestStatus.None.getId();
        if (status.contains("E")) {
            testStatus = TestStatus.InProgress.getId();
        } else if (status.contains("I")) {
            testStatus = TestStatus.DoneAndPassed.getId();
        } else if (status.contains("J")) {
            testStatus = TestStatus.DoneAndError.getId();
        } else if (status.contains("K") && protocolId != ProtocolID.PROTOCOL_AEG1_3) {
            // Protocol 32 does not report "no test initiated" here
            testStatus = TestStatus.NoTestInitiated.getId();
        }
        return testStatus;
    }
}
