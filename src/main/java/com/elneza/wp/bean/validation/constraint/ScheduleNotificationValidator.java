/*
 * Checks a ScheduleNotificationDto through a Bean Validation validator whose test is a replaceable
 * predicate. The nested validator sets that predicate in initialize, which the framework calls
 * before isValid, so a one-off schedule passes only when its end time is after its start time, and
 * every other period type passes.
 */
package com.elneza.wp.bean.validation.constraint;

import com.elneza.wp.bean.dto.schedule.ScheduleNotificationDto;
import com.elneza.wp.bean.validation.annotion.EndTimeNotEarlierThanStartTime;
import com.elneza.wp.common.core.constant.PeriodType;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.annotation.Annotation;
import java.util.function.Predicate;

public class ScheduleNotificationValidator<T extends Annotation> implements ConstraintValidator<T, ScheduleNotificationDto> {
    /**
     * Accepts everything until a subclass replaces it in initialize.
     */
    protected Predicate<ScheduleNotificationDto> predicate = o -> true;

    @Override
    public boolean isValid(ScheduleNotificationDto scheduleNotificationDto, ConstraintValidatorContext constraintValidatorContext) {
        return predicate.test(scheduleNotificationDto);
    }

    public static class EndTimeNotEarlierThanStartTimeValidator extends ScheduleNotificationValidator<EndTimeNotEarlierThanStartTime> {
        @Override
        public void initialize(EndTimeNotEarlierThanStartTime endTimeNotEarlierThanStartTime) {
            // only one-off schedules carry a time range to check
            this.predicate = scheduleNotificationDto -> {
                // isAfter is strict, so an end time equal to the start time fails, e.g. both at
                // 10:00.
                if(scheduleNotificationDto.getPeriodType()==PeriodType.Once.getId())
                    return scheduleNotificationDto.getEndTime().isAfter(scheduleNotificationDto.getStartTime());
                else return true;
            };
        }
    }
}
