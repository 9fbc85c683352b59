package com.elneza.wp.common.core.enums.shutdown;

/**
 * @comment job busy status
 */
public enum JobBusyStatus {
    /**
     * Constants are lowercase, so name() and valueOf() use exactly these spellings.
     */
    idle,
    busy
}
