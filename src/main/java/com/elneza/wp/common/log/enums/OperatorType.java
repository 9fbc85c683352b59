package com.elneza.wp.common.log.enums;

/**
 * 操作人类别, stored as its ordinal in the operation log.
 */
public enum OperatorType {
    /**
     * 后台用户
     */
    MANAGE
}
