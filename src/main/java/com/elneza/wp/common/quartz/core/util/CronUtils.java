package com.elneza.wp.common.quartz.core.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.quartz.CronExpression;

/**
 * Utilities for cron expression.
 */
public class CronUtils {

    public static boolean isValid(String cronExpression){
        return CronExpression.isValidExpression(cronExpression);
    }

    /**
     * Get the next execution times of a cron expression.
     *
     * @param cronExpression the cron expression
     * @param n              the amount of next time
     * @return the next execution times in epoch milliseconds
     */
    public static List<Long> getNextTimes(String cronExpression, int n){
        CronExpression cron;
        try {
            cron = new CronExpression(cronExpression);
        } catch (ParseException e) {
            // Parse failures reach callers unchecked, carrying only the parser's message.
            throw new IllegalArgumentException(e.getMessage());
        }
        Date now = new Date();
        // n of zero yields an empty list; a negative n makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Long> nextTimes = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Date nextTime = cron.getNextValidTimeAfter(now);
            if (nextTime == null) {
                break;
            }
            // The LocalDateTime is read back in the system default zone to get epoch milliseconds.
            nextTimes.add(LocalDateTimeUtil.of(nextTime).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            // Each search starts from the previous result, so the list holds up to n successive distinct
            // fire times in ascending order.
            now = nextTime;
        }
        return nextTimes;
    }

    public static Date getNextTime(String cronExpression){
        CronExpression cron;
        try {
            cron = new CronExpression(cronExpression);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return cron.getNextValidTimeAfter(new Date());
    }

    /**
     * Parse LocalDateTime to cron expression.
     */
    public static String getCronByDateTime(LocalDateTime dateTime) {
        // This builds a one-shot Quartz cron that includes the year field, so the expression
        // cannot fire after that year; '?' fills day-of-week because Quartz rejects setting both
        // day fields.
        String dateFormat = "ss mm HH dd MM ? yyyy";
        return DateUtil.format(dateTime, dateFormat);
    }

    /**
     * Parse day of week and time to cron expression. For example, schedule a job to execute every
     * Sunday at 03:00 AM. In this case, dayOfWeek could be 1 and time could be LocalTime(03:00).
     * @param dayOfWeek Day of week. Sunday as 1, Monday as 2... Saturday as 7
     * @param time Execution time
     * @return Cron expression
     */
    public static String getWeeklyCron(int dayOfWeek, LocalTime time) {
        // Day-of-month must be '?' when day-of-week is set; dayOfWeek 1 at 03:00 gives "0 0 3 ? *
        // 1".
        String format = "%1$d %2$d %3$d ? * %4$d";
        return String.format(format, time.getSecond(), time.getMinute(), time.getHour(), dayOfWeek);
    }

    /**
     * Parse month daily interval and time to cron expression. For example, schedule a job to
     * execute at 05:00:05 AM on 10 March, June, September and December every year. In this case,
     * monthInterval could be 3, dayOfMonth could be 10, time could be LocalTime(05:00:05).
     * @param monthInterval The months daily interval the job should run.
     * @param dayOfMonth The day of month the job should run. If there is no such day of month, the job
     *                   will not run.
     * @param time Execution time.
     * @return Cron expression.
     */
    public static String getMonthlyCron(int monthInterval, int dayOfMonth, LocalTime time) {
        String format = "%1$d %2$d %3$d %4$d */%5$d ?";
        return String.format(format,
                time.getSecond(),
                time.getMinute(),
                time.getHour(),
                dayOfMonth,
                monthInterval);
    }

    /**
     * Parse daily and time to cron expression. For example, schedule a job to
     * execute at 20:00:00 on every workday. In this case, isExcludeWeekend could be true and time could be LocalTime(20:00:00).
     * @param time Execution time.
     * @param isExcludeWeekend Whether to exclude weekends. If true, the job will be scheduled from Monday to Friday only.
     * @return Cron expression.
     */
    public static String getDailyCron(LocalTime time, Boolean isExcludeWeekend) {
        String format;
        // Parse every workday.
        if (Objects.nonNull(isExcludeWeekend) && isExcludeWeekend) {
            // The 2, 3, 4, 5, 6 of the time unit represent every weekday from Monday to Friday.
            // ex: 0 0 0 ? * 2,3,4,5,6
            format = "%1$d %2$d %3$d ? * 2,3,4,5,6";
        } else {
            // Parse every day.
            // ex: 0 0 0 * * ?
            format = "%1$d %2$d %3$d * * ?";
        }
        return String.format(format, time.getSecond(), time.getMinute(), time.getHour());
    }

    /**
     * Whether a time range is invalid: both ends are given and the end is not after the start.
     * A missing end leaves the range open, which is valid.
     * @param start Start of the range.
     * @param end End of the range.
     * @return true if the end is not after the start.
     */
    public static boolean isInvalidTimeRange(LocalDateTime start, LocalDateTime end) {
        return Objects.nonNull(start) && Objects.nonNull(end) && !end.isAfter(start);
    }
}
