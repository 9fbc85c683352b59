/*
 * Runtime constraint on fields, parameters or composed annotations; PhoneFormatValidator lets
 * blank values through and otherwise accepts 3 to 20 characters after an optional leading plus, as
 * in +12 345-678.
 */
package com.elneza.wp.common.core.validator.annotion;

import com.elneza.wp.common.core.validator.ValidatorMessages;
import com.elneza.wp.common.core.validator.constraint.PhoneFormatValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean Validation constraint checked by PhoneFormatValidator.
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PhoneFormatValidator.class)
public @interface PhoneFormat {
    // Default message constant, overridable per use.
    String message() default ValidatorMessages.CK_PHONE_DEFAULT;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
