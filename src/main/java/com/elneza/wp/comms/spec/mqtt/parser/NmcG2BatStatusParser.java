/*
 * Turns the battery test fields of an MQTT payload into one test status id and stores it under the
 * test status tag of the device data.
 */
package com.elneza.wp.comms.spec.mqtt.parser;

import com.elneza.wp.bean.model.DeviceData;
import com.elneza.wp.common.core.constant.ups.TestStatus;
import com.elneza.wp.common.core.constant.ups.data.DataTag;
import com.elneza.wp.comms.spec.common.DataParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NmcG2BatStatusParser {
    public static void parse( JsonNode data, DeviceData deviceData) {
        // A missing field becomes "unknown", which matches no case and so leaves the None id.
        // Lowercasing lets "Done" or "DONE" match "done".
        String testStatus =
                Objects.nonNull(data.get("testStatus")) ? data.get("testStatus").asText().toLowerCase() : "unknown";
        // A missing or non-boolean testFailed counts as false, so a finished test with no
        // testFailed field is reported as passed.
        boolean testFailed = Objects.nonNull(data.get("testFailed"))?data.get("testFailed").asBoolean():false;
        int value = TestStatus.None.getId();
        switch (testStatus) {
            case "inprogress":
                value = TestStatus.InProgress.getId();
                break;
            case "aborted":
                value = TestStatus.Aborted.getId();
                break;
            // Only a finished test looks at testFailed. For example, testStatus "Done" with
            // testFailed true stores the DoneAndError id.
            case "done":
                if(testFailed) {
                	 value = TestStatus.DoneAndError.getId();
                }else {
                	value = TestStatus.DoneAndPassed.getId();
                }
                break;
            case "scheduled":
                value = TestStatus.TestScheduled.getId();
                break;
            default:
               break;
        }
        DataParser.parseValue(String.valueOf(value), DataTag.testStatus, 10, deviceData);
    }
}
