package com.elneza.wp.common.core.constant.ups.data;

/**
 * Lower-case constant names; Enum.valueOf needs exact case to match them.
 */
public enum DataCategory {
    realtime, //状态
    configuration, //配置
    control, //控制
    identifier, //标识
    sensor,
    alarm, // 警告
    table, //表格
    inner
}
