/*
 * Declares a Jakarta constraint annotation whose check is delegated to PassWordValidator, with the
 * shared password rule text as its default error message.
 */
package com.elneza.wp.common.core.validator.annotion;

import com.elneza.wp.common.core.validator.ValidatorMessages;
import com.elneza.wp.common.core.validator.constraint.PassWordValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention lets the validation provider read it by reflection; the ANNOTATION_TYPE target
 * allows composing it into other constraint annotations.
 */
@Target({ ElementType.TYPE, ElementType.ANNOTATION_TYPE, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = PassWordValidator.class)
public @interface PasswordMatch {
    String regexp() default "";

    boolean required() default true;

    String message() default ValidatorMessages.PASSWORD_RULE_DEFAULT;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

}
