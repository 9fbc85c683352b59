/*
 * Date-time helpers that mostly forward to DateUtils or Hutool, plus day-end and Date conversions
 * in the system default time zone; nullable inputs give null rather than throwing.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.date.LocalDateTimeUtil;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 日期时间工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DateTimeUtils {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        return DateUtils.getTime();
    }

    /**
     * 按格式转为字符串
     *
     * @return 时间为 null 时为 null
     */
    public static String format(LocalDateTime dateTime, String pattern) {
        return DateUtils.localDateTimeToString(dateTime, pattern);
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(long timestamp) {
        // The primitive long is boxed for DateUtils, so it is never null here, and 0 formats as
        // the epoch in the system zone.
        return DateUtils.timestampToLocalDateTimeString(timestamp);
    }

    /**
     * 当天的最后时刻，如 2023-06-28 10:00 转为 2023-06-28 23:59:59.999999999
     *
     * @return 时间为 null 时为 null
     */
    public static LocalDateTime endOfDay(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // LocalTime.MAX keeps the date and sets 23:59:59.999999999, so the result stays on the
        // same day.
        return dateTime.with(LocalTime.MAX);
    }

    /**
     * LocalDateTime 转 Date（系统时区）
     */
    public static Date toDate(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // atZone shifts a local time that falls in a daylight-saving gap forward, so such a
        // conversion does not round-trip.
        return Date.from(dateTime.atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    /**
     * Date 转 LocalDateTime（系统时区）
     */
    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return LocalDateTimeUtil.of(date);
    }
}
