/*
 * Two-state flag, idle or busy, with no attached data.
 */
package com.elneza.wp.common.core.enums;

/**
 * 当前定时任务处理对象的状态
 */
public enum JobDeviceStatusEnum {

    idle,
    busy
}
