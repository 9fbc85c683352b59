package com.elneza.wp.common.core.enums.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ShutdownTaskStatus {
    /**
     * value codes equal the ordinals here; reordering constants would not change them.
     */
    TODO(0, "todo"),
    DONE(1,"done"),
    CANCELED(2,"canceled");

    final private Integer value;
    final private String name;

}
