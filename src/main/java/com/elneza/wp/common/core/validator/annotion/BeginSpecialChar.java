/*
 * Lets a field, a parameter or another annotation carry this check at runtime; the Bean Validation
 * provider finds the validator through the Constraint link.
 */
package com.elneza.wp.common.core.validator.annotion;

import com.elneza.wp.common.core.validator.ValidatorMessages;
import com.elneza.wp.common.core.validator.constraint.BeginSpecialCharValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean Validation constraint checked by BeginSpecialCharValidator.
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = BeginSpecialCharValidator.class)
public @interface BeginSpecialChar {
    // Default message constant from ValidatorMessages; a use site may override it.
    String message() default ValidatorMessages.CANNOT_START_WITH_SPECIAL_CHAR;

    // Empty means the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
