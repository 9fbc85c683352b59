/*
 * A Jakarta Bean Validation constraint with two validators. The engine picks the validator whose
 * target type matches the annotated class. RUNTIME retention keeps the annotation visible to that
 * engine when it runs.
 */
package com.elneza.wp.bean.validation.annotion;

import com.elneza.wp.bean.validation.constraint.ScheduleNotificationValidator;
import com.elneza.wp.bean.validation.constraint.ScheduleShutdownValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class-level check that a one-off schedule ends after it starts; the validator is picked by the
 * annotated type.
 */
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = {
        ScheduleShutdownValidator.EndTimeNotEarlierThanStartTimeValidator.class,
        ScheduleNotificationValidator.EndTimeNotEarlierThanStartTimeValidator.class })
public @interface EndTimeNotEarlierThanStartTime {

    // Used as the violation message unless a usage overrides it.
    String message() default "the end time can not be earlier than the start time";

    // An empty array puts the check in the Default group.
    Class<?>[] groups() default {};

    // Bean Validation requires message, groups and payload on every constraint annotation, so
    // payload is kept even though nothing here sets it.
    Class<? extends Payload>[] payload() default {};
}
