/*
 * Lists battery test commands by integer id. fromId scans them and returns Invalid (-1) for an
 * unknown id such as 0, never null.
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

    public static TestAction fromId(int id){
        for (TestAction value : TestAction.values()) {
            if(value.getId() == id){
                return value;
            }
        }

        return Invalid;
    }
}
