package com.elneza.wp.common.quartz.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of a scheduled job (T_JOB.STATUS).
 */
@Getter
@AllArgsConstructor
public enum JobStatusEnum {

    /**
     * Row saved, not yet handed to the scheduler.
     */
    INIT(0),
    /**
     * Scheduled and running on its cron.
     */
    NORMAL(1),
    /**
     * Paused in the scheduler.
     */
    STOP(2);

    private final Integer status;
}
