/*
 * Maps integer codes for the stages of a test-till-low action to constants; fromId finds one by a
 * linear scan, so fromId(2) gives TestTillLowInProgress.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TestTillLowActionStatus {

    None(0),

    TestTillLowCommandSent(1),

    TestTillLowInProgress(2),

    TestTillLowDone(3),

    Invalid(-1),

    ;
    private int id;

    public static TestTillLowActionStatus fromId(int id){
        for (TestTillLowActionStatus testTillLowActionStatus : TestTillLowActionStatus.values()) {
            if (testTillLowActionStatus.getId() == id) {
                return testTillLowActionStatus;
            }
        }
        // Unmatched codes yield Invalid rather than null.
        return Invalid;
    }
}
