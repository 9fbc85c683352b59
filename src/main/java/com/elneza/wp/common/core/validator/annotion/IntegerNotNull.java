/*
 * Runtime constraint on fields, parameters or composed annotations; IntegerNotNullValidator is
 * typed to Integer, so the target must be an Integer and only null fails.
 */
package com.elneza.wp.common.core.validator.annotion;

import com.elneza.wp.common.core.validator.ValidatorMessages;
import com.elneza.wp.common.core.validator.constraint.IntegerNotNullValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean Validation constraint checked by IntegerNotNullValidator.
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = IntegerNotNullValidator.class)
public @interface IntegerNotNull {
    // Default message constant, overridable per use.
    String message() default ValidatorMessages.CK_NOT_NULL_DEFAULT;

    // An empty array places the check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
