package com.elneza.wp.common.core.enums;

/**
 * 功能描述: 数据源类型
 */
public enum DataSourceType {
    /**
     * 主库
     */
    MASTER,

    /**
     * 从库
     */
    SLAVE
}
