/*
 * Integer-coded test outcomes and states with ids 0 through 7 matching declaration order, without
 * any id lookup.
 */
package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TestStatus {
    None(0),
    DoneAndPassed(1),
    DoneAndWarning(2),
    DoneAndError(3),
    Aborted(4),
    InProgress(5),
    NoTestInitiated(6),
    TestScheduled(7);

    private int id;
}
