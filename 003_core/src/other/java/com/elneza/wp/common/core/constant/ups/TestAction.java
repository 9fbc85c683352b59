/*
 * Maps integer ids to test actions, resolving an id by scanning every constant in declaration
 * order.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TestAction {
    QuickTest(1),
    TestTillLow(2),
    TestSpecificTime(3),
    CancelTest(4),
    Invalid(-1);

    private int id;

    public static TestAction idOf (int id) {
        for (TestAction action : TestAction.values()) {
            if (action.getId() == id) {
                return action;
            }
        }

        // An id with no matching constant, such as 0 or 5, returns Invalid rather than null.
        return Invalid;
    }
}
