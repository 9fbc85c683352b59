/*
 * Parses the reply to the Q6 query. Fields are matched by position to the profile's reply items
 * but walked from last to first. The tagged fields are decoded here into test status, work mode,
 * fault code, warnings and phase type, and all others go through processDataItem. Any exception is
 * logged and gives false.
 */
package com.elneza.wp.comms.spec.qprotocol.command.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.comms.polling.handler.DataHandler;
import com.elneza.wp.comms.spec.qprotocol.command.profile.CommandProfile;
import com.elneza.wp.comms.spec.qprotocol.command.profile.QDataItem;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Q6CommandParser extends QProtocolCommandParser {

    @Override
    public boolean parseCommand(String[] items, CommandProfile profile, DeviceData deviceData) {
        try {
            // Walking backwards means each field is handled only after every field that follows it
            // in the reply.
            for (int i = items.length - 1; i >= 0; i--) {
                QDataItem qDataItem = profile.getReplyData().get(i);
                switch (qDataItem.getTag().name()) {
                    case "q6_mode_and_test_result" -> {
                        // The field's first character is the work mode and its second is the test
                        // result; for example "32" gives mode code 3 and DoneAndPassed. The test
                        // status is stored before the mode. A field shorter than two characters
                        // throws and ends parsing with false.
                        setTestStatus(items[i].substring(1, 2), deviceData);
                        setWorkMode(items[i].substring(0, 1), deviceData);
                    }
                    case "q6_fault_code" -> handleQ6FaultCode(items[i], deviceData.getRealtime());
                    case "q6_warnings" -> handleQ6WarningCode(items[i], deviceData);
                    case "q6_phase_type" -> {
                        // The phase type sets both the input transformer type and the output voltage type
                        String[] sArray = StrUtils.stringToStringArray(items[i], 1);
                        if (Objects.nonNull(sArray)) {
                            deviceData.getRealtime().put(DataTag.inputTransformerType.name(), sArray[0]);
                            deviceData.getRealtime().put(DataTag.outputVoltageType.name(), sArray.length > 1 ? sArray[1] : sArray[0]);
                        }
                    }
                    default -> processDataItem(deviceData, qDataItem, items[i], profile);
                }
            }
            return true;
        } catch (Exception e) {
            log.error("Q6CommandParser error {}", e.getMessage());
            return false;
        }
    }

    private void setTestStatus(String sTestStatus, DeviceData deviceData) {
        // Codes 1 to 5 map to a test status; any other value, including "0", gives None.
        int testStatus = switch (sTestStatus) {
            case "1" -> TestStatus.InProgress.getId();
            case "2" -> TestStatus.DoneAndPassed.getId();
            case "3" -> TestStatus.DoneAndError.getId();
            case "4" -> TestStatus.NoTestInitiated.getId();
            case "5" -> TestStatus.Aborted.getId();
            default -> TestStatus.None.getId();
        };
        DataHandler.setTestStatus(testStatus, deviceData);
    }
}
