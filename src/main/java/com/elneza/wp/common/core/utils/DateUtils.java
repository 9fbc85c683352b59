/*
 * Formatting, conversion and scheduling helpers over java.time and Hutool. The two next-run
 * methods start from today at the given time and step forward one day at a time until the
 * candidate is strictly after now and on an allowed day. Conversions use the system default zone.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 时间工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DateUtils {

    /**
     * 当前时间，格式 yyyy-MM-dd HH:mm:ss
     */
    public static String getTime() {
        return DateUtil.now();
    }

    /**
     * 日期路径，即年/月/日，如 2018/08/08
     */
    public static String datePath() {
        return DateUtil.format(new Date(), "yyyy/MM/dd");
    }

    /**
     * 按格式转为字符串
     *
     * @return 时间为 null 时为 null
     */
    public static String localDateTimeToString(LocalDateTime dateTime, String pattern) {
        if (dateTime == null) {
            return null;
        }
        return LocalDateTimeUtil.format(dateTime, pattern);
    }

    /**
     * 毫秒时间戳转为 yyyy-MM-dd HH:mm:ss
     *
     * @return 时间戳为 null 时为 null
     */
    public static String timestampToLocalDateTimeString(Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        // The millisecond value is read as an instant in the system zone and formatted as
        // yyyy-MM-dd HH:mm:ss, dropping the milliseconds.
        return localDateTimeToString(LocalDateTimeUtil.of(timestamp), DatePattern.NORM_DATETIME_PATTERN);
    }

    /**
     * 转为毫秒时间戳（系统时区）
     *
     * @return 时间为 null 时为 null
     */
    public static Long dateTimeToMillionSeconds(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * 纳秒取最大值，如 12:00:00 转为 12:00:00.999999999
     *
     * @return 时间为 null 时为 null
     */
    public static LocalDateTime withMaxNano(LocalDateTime dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Only the nano field changes; the seconds stay, so 12:00:30.5 becomes 12:00:30.999999999.
        return dateTime.withNano(LocalTime.MAX.getNano());
    }

    /**
     * 每日任务的下次执行时间
     *
     * @param time           执行时刻
     * @param excludeWeekend 为 true 时跳过周六、周日
     */
    public static LocalDateTime getNextDateTimeOfDailyTask(LocalTime time, Boolean excludeWeekend) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = LocalDateTime.of(LocalDate.now(), time);
        // A time equal to now counts as passed; e.g. at 10:00 with time 09:00 the next run is
        // tomorrow at 09:00.
        if (!next.isAfter(now)) {
            next = next.plusDays(1);
        }
        if (Boolean.TRUE.equals(excludeWeekend)) {
            // Moves a Saturday or Sunday on to Monday, e.g. on a Friday after the run time the
            // next run is Monday.
            while (next.getDayOfWeek() == DayOfWeek.SATURDAY || next.getDayOfWeek() == DayOfWeek.SUNDAY) {
                next = next.plusDays(1);
            }
        }
        return next;
    }

    /**
     * 每周任务的下次执行时间
     *
     * @param day  星期几，1-7 表示周日到周六
     * @param time 执行时刻
     */
    public static LocalDateTime getNextDateTimeOfWeeklyTask(Integer day, LocalTime time) {
        // 1-7 (Sunday to Saturday) to java DayOfWeek (Monday = 1)
        DayOfWeek dayOfWeek = DayOfWeek.SUNDAY.plus(day - 1L);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = LocalDateTime.of(LocalDate.now(), time);
        // Takes at most seven steps; day was unboxed above, so null throws, and DayOfWeek.plus
        // wraps, so 2 is Monday and 8 acts like 1.
        while (next.getDayOfWeek() != dayOfWeek || !next.isAfter(now)) {
            next = next.plusDays(1);
        }
        return next;
    }
}
