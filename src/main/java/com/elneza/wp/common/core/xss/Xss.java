/*
 * Declares a runtime Bean Validation constraint checked by XssValidator, which lets a null or
 * blank string pass and rejects any other string holding an HTML tag.
 */
package com.elneza.wp.common.core.xss;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义xss校验注解: the value must not contain script or html tags.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.PARAMETER })
@Constraint(validatedBy = { XssValidator.class })
public @interface Xss {

    // The default error text reported when the value holds a tag.
    String message() default "Cannot contain script characters";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
