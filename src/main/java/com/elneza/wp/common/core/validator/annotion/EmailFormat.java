/*
 * Constraint for fields, parameters and composed annotations; with EmailFormatValidator a null,
 * empty or whitespace-only value passes, so a required address also needs NotBlank.
 */
package com.elneza.wp.common.core.validator.annotion;

import com.elneza.wp.common.core.validator.ValidatorMessages;
import com.elneza.wp.common.core.validator.constraint.EmailFormatValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Bean Validation constraint checked by EmailFormatValidator.
 */
@Target({ ElementType.FIELD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = EmailFormatValidator.class)
public @interface EmailFormat {
    // Default message constant; override it per use with message.
    String message() default ValidatorMessages.CK_EMAIL_DEFAULT;

    // Leaving groups empty puts the check in the Default group.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
