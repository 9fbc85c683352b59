package com.elneza.wp.common.quartz.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of one job execution (job log).
 */
@Getter
@AllArgsConstructor
public enum JobLogStatusEnum {

    /**
     * The handler is executing.
     */
    RUNNING(0),
    SUCCESS(1),
    FAILURE(2);

    private final Integer status;
}
