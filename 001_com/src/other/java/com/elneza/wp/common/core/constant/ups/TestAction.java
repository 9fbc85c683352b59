/*
 * Battery test commands keyed by an int id, with Invalid (-1) returned for any id that matches no
 * command.
 */
package com.elneza.wp.common.core.constant.ups;

public enum TestAction {
    QuickTest(1),
    TestTillLow(2),
    TestSpecificTime(3),
    CancelTest(4),
    Invalid(-1),
    ;

    private int id;

    /**
     * Scans in declaration order; idOf(4) gives CancelTest and idOf(9) gives Invalid, never null.
     */
    public static TestAction idOf(int id) {
        for(TestAction type : TestAction.values()) {
            if(type.getId() == id) {
                return type;
            }
        }
        return Invalid;
    }

    public int getId() {
        return id;
    }

    TestAction(int id) {
        this.id = id;
    }
}
