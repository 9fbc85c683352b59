/*
 * Implements the project's NotBlank for any object type.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.NotBlank;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * Null fails; text must hold a non-whitespace character; any other value passes.
 */
public class NotBlankValidator implements ConstraintValidator<NotBlank, Object> {

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        // Covers String, StringBuilder and other CharSequence types: " \t" fails and " a " passes.
        if (value instanceof CharSequence text) {
            return StringUtils.hasText(text);
        }
        // For other types only null fails, so an empty list or 0 passes.
        return value != null;
    }
}
