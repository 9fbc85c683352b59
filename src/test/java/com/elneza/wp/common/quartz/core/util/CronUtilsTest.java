/*
 * Checks the cron strings CronUtils builds by asking Quartz's CronExpression for the next fire
 * time after Friday 14 March 2031 at 21:00. next converts through the system zone in both
 * directions, so results compare as local date-times, and it returns null when the cron never
 * fires again.
 */
package com.elneza.wp.common.quartz.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.quartz.CronExpression;

/**
 * The crons that the battery test, shutdown and notification schedules are built from fire when
 * the user asked for.
 */
class CronUtilsTest {

    private static LocalDateTime next(String cron, LocalDateTime after) throws Exception {
        Date next = new CronExpression(cron).getNextValidTimeAfter(Date.from(after.atZone(ZoneId.systemDefault()).toInstant()));
        return next == null ? null : LocalDateTime.ofInstant(next.toInstant(), ZoneId.systemDefault());
    }

    @Test
    void schedulesFireAtTheChosenTimes() throws Exception {
        // Friday 14 March 2031
        LocalDateTime friday = LocalDateTime.of(2031, 3, 14, 21, 0, 0);
        // Saturday 15 March 2031 at 09:26:53.
        LocalDateTime once = LocalDateTime.of(2031, 3, 15, 9, 26, 53);
        assertThat(next(CronUtils.getCronByDateTime(once), friday)).isEqualTo(once);
        // getNextValidTimeAfter looks strictly after the given time, so null means the one-off
        // cron never fires again.
        assertThat(next(CronUtils.getCronByDateTime(once), once)).isNull();

        // Sunday is day 1
        assertThat(next(CronUtils.getWeeklyCron(1, LocalTime.of(3, 0)), friday))
                .isEqualTo(LocalDateTime.of(2031, 3, 16, 3, 0)).matches(t -> t.getDayOfWeek() == DayOfWeek.SUNDAY);
        // Friday's 20:00:05 has already passed at 21:00. With true the next fire skips Saturday
        // and Sunday and lands on Monday the 17th.
        assertThat(next(CronUtils.getDailyCron(LocalTime.of(20, 0, 5), true), friday)).isEqualTo(LocalDateTime.of(2031, 3, 17, 20, 0, 5));
        // With null, Saturday the 15th counts, so the next fire is the following evening.
        assertThat(next(CronUtils.getDailyCron(LocalTime.of(20, 0, 5), null), friday)).isEqualTo(LocalDateTime.of(2031, 3, 15, 20, 0, 5));
        // every third month from January, on the 10th
        assertThat(next(CronUtils.getMonthlyCron(3, 10, LocalTime.of(5, 0, 5)), friday)).isEqualTo(LocalDateTime.of(2031, 4, 10, 5, 0, 5));
    }

    @Test
    void timeRangeMustEndAfterItsStart() {
        LocalDateTime start = LocalDateTime.of(2031, 3, 14, 21, 0);
        // An end one second before the start, or equal to it, is invalid; one second after is
        // valid, and a missing end is accepted.
        assertThat(CronUtils.isInvalidTimeRange(start, start.minusSeconds(1))).isTrue();
        assertThat(CronUtils.isInvalidTimeRange(start, start)).isTrue();
        assertThat(CronUtils.isInvalidTimeRange(start, start.plusSeconds(1))).isFalse();
        assertThat(CronUtils.isInvalidTimeRange(start, null)).isFalse();
    }
}
