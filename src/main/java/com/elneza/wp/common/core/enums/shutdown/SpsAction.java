/*
 * Maps SPS actions to Integer codes; NONE is declared last yet has code 0, so ordinal differs from
 * value.
 */
package com.elneza.wp.common.core.enums.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SpsAction {
    SHUTDOWN(1, "关机"),
    HIBERNATE(2, "休眠"),
    NONE(0, "无操作");

    final private Integer value;
    final private String name;
}
