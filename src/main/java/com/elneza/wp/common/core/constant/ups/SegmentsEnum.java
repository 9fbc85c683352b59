package com.elneza.wp.common.core.constant.ups;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Power supply load segments: 0-master, 1-outlet1, 2-outlet2.
 */
@Getter
@AllArgsConstructor
public enum SegmentsEnum {
    MASTER(0, "master"),
    LS1(1, "outlet1"),
    LS2(2, "outlet2");

    private final Integer value;
    private final String desc;
}
