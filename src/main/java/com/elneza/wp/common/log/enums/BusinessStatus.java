package com.elneza.wp.common.log.enums;

/**
 * 操作状态, stored as its ordinal in the operation log.
 */
public enum BusinessStatus {
    /**
     * 成功
     */
    SUCCESS,
    /**
     * 失败
     */
    FAIL
}
