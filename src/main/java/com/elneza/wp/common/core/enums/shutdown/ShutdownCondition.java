/*
 * Lists six conditions that can trigger a shutdown, each with a camelCase value key and a Chinese
 * description, which states whether thresholds are seconds or percent.
 */
package com.elneza.wp.common.core.enums.shutdown;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 触发关机方式
 */
@Getter
@AllArgsConstructor
public enum ShutdownCondition {
    SD_AFTER_DISCHARGE_SECONDS("sdAfterDischargeSeconds", "放电时间到指定时间(秒)"),
    SD_WHEN_BATTERY_LOW("sdWhenBatteryLow", "电池低电位"),
    SD_AFTER_BATTERY_CAPACITY_LOWER("sdAfterBatteryCapacityLower", "电池容量低于设定值(%)"),
    SD_AFTER_BATTERY_REMAINING_TIME_LOWER("sdAfterBatteryRemainingTimeLower", "电池剩余时间低于设定值(秒)"),
    SD_NMC_NOTIFICATION("sdNmcNotification", "NMC关机通知(本地关机才有这个条件)"),
    SD_BY_UPS_SD("sdByUpsSd", "UPS关机")
    ;

    private final String value;
    private final String name;
}
