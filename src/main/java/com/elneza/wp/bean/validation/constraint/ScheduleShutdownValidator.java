/*
 * Checks a ScheduleShutdownDao through a Bean Validation validator whose test is a replaceable
 * predicate, set in initialize, which the framework calls before isValid. For a one-off schedule
 * the restart time must come after the shutdown time, and other period types pass.
 */
package com.elneza.wp.bean.validation.constraint;

import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.bean.validation.annotion.EndTimeNotEarlierThanStartTime;
import com.elneza.wp.common.core.constant.PeriodType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.annotation.Annotation;
import java.util.function.Predicate;

public class ScheduleShutdownValidator<T extends Annotation> implements ConstraintValidator<T, ScheduleShutdownDao> {
    /**
     * Accepts everything until a subclass replaces it in initialize.
     */
    protected Predicate<ScheduleShutdownDao> predicate = o -> true;

    @Override
    public boolean isValid(ScheduleShutdownDao scheduleShutdownDao, ConstraintValidatorContext constraintValidatorContext) {
        return predicate.test(scheduleShutdownDao);
    }

    public static class EndTimeNotEarlierThanStartTimeValidator extends ScheduleShutdownValidator<EndTimeNotEarlierThanStartTime> {
        @Override
        public void initialize(EndTimeNotEarlierThanStartTime endTimeNotEarlierThanStartTime) {
            // only one-off schedules carry a time range to check
            this.predicate = scheduleShutdownDao -> {
                // isAfter is strict, so shutting down and restarting at the same instant fails,
                // e.g. both at 22:00.
                if(scheduleShutdownDao.getPeriodType()==PeriodType.Once.getId())
                    return scheduleShutdownDao.getRestartDatetime().isAfter(scheduleShutdownDao.getShutdownDatetime());
                else return true;
            };
        }
    }
}
