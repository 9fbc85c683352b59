/*
 * Integer-coded progress stages of a test-till-low action, resolved from an id by linear scan.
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
    Invalid(-1);
    private int id;

    public static TestTillLowActionStatus idOf (int id) {
        for (TestTillLowActionStatus action : TestTillLowActionStatus.values()) {
            if (action.getId() == id) {
                return action;
            }
        }

        // Any id outside 0 to 3 ends here, so callers always get a constant, never null.
        return Invalid;
    }
}
