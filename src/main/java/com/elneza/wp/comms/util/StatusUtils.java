/*
 * Translates raw Modbus status codes into the IDs of the TestStatus and AbmStatus enums, one
 * method per kind of status.
 */
package com.elneza.wp.comms.util;

import com.elneza.wp.common.core.constant.ups.AbmStatus;
import com.elneza.wp.common.core.constant.ups.TestStatus;

public class StatusUtils {
    public static int convertModbusTestResult(int value) {
        // Any code other than 2, 3, 4 or 6, including 5, falls back to NoTestInitiated.
        int testResult = TestStatus.NoTestInitiated.getId();
        if (value == 2) {
            testResult = TestStatus.InProgress.getId();
        } else if (value == 3) {
            testResult = TestStatus.DoneAndPassed.getId();
        } else if (value == 4) {
            testResult = TestStatus.DoneAndError.getId();
        } else if (value == 6) {
            testResult = TestStatus.Aborted.getId();
        }
        return testResult;
    }

    public static int convertAbmStatus(int value) {
        // Codes other than 2, 3 and 4 pass through unchanged rather than taking a default, so 7
        // returns 7.
        int abmStatus = value;
        if (value == 2) {
            abmStatus = AbmStatus.FLOATING.getId();
        } else if (value == 3) {
            abmStatus = AbmStatus.RESTING.getId();
        } else if (value == 4) {
            abmStatus = AbmStatus.DISCHARGING.getId();
        }
        return abmStatus;
    }
}
