/*
 * Parses the Q6 reply from the last field to the first. Phase type, fault code, warnings and the
 * combined mode/test field get special handling through local code or parent-class helpers. All
 * other fields go to processDataItem. Because of the reversed walk, each field is handled after
 * every field that follows it in the reply, so anything read from realtime while handling an
 * earlier field already reflects the later ones.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Q6CommandParser extends QProtocolCommandParser {

    private static final Logger log = LoggerFactory.getLogger(Q6CommandParser.class);

    @Override
    public boolean parseCommand(String[] responseParams, CommandProfile profile, DeviceData deviceData) {
        try {

            // Items are processed from the last one to the first one
            for (int index = responseParams.length - 1; index >= 0; index--) {
                // The index still pairs each reply field with the profile item at the same
                // position. Only the order of handling is reversed.
                QDataItem dataItem = (QDataItem) profile.getReplyData().get(index);
                switch (dataItem.getTag().name()) {
                    case "q6_phase_type":
                        String strPhase = responseParams[index];
                        // Only the first element of the split is kept. It is written straight into
                        // the realtime map under two tags, without going through DataUtils.
                        String[] vals = StrUtils.stringToStringArray(strPhase, 1);
                        deviceData.getRealtime().put(DataTag.inputTransformerType.name(), vals[0]);
                        deviceData.getRealtime().put(DataTag.outputVoltageType.name(), vals[0]);
                        break;
                    case "q6_fault_code":
                        handleQ6FaultCode(responseParams[index], deviceData.getRealtime());
                        break;
                    case "q6_warnings":
                        handleQ6WarningCode(responseParams[index], deviceData);
                        break;
                    case "q6_mode_and_test_result":
                        // A two-character field: character 0 carries the mode and character 1 the
                        // test result, and the test status is stored before the mode. For example,
                        // "13" gives DoneAndError and passes "1" as the mode. A field shorter than
                        // two characters throws, and the catch below returns false.
                        setTestStatus(responseParams[index].substring(1, 2), deviceData);
                        setWorkMode(responseParams[index].substring(0, 1), deviceData);
                        break;
                    default:
                        processDataItem(deviceData, dataItem, responseParams[index], profile);
                }
            }
            return true;

        } catch (Exception ex) {
            log.error("Q6CommandParser error " + ex.getMessage());
            return false;
        }
    }

    /**
     * Maps a single digit to a test status: 1 in progress, 2 passed, 3 error, 4 not initiated, 5
     * aborted. Any other text, including "0", leaves None. For example, "2" stores DoneAndPassed.
     */
    private void setTestStatus(String sTestStatus, DeviceData deviceData) {
        Integer testStatus = TestStatus.None.getId();
        if (sTestStatus.equals("1")) {
            testStatus = TestStatus.InProgress.getId();
        } else if (sTestStatus.equals("2")) {
            testStatus = TestStatus.DoneAndPassed.getId();
        } else if (sTestStatus.equals("3")) {
            testStatus = TestStatus.DoneAndError.getId();
        } else if (sTestStatus.equals("4")) {
            testStatus = TestStatus.NoTestInitiated.getId();
        } else if (sTestStatus.equals("5")) {
            testStatus = TestStatus.Aborted.getId();
        }
        DataHandler.setTestStatus(testStatus, deviceData);
    }
}
