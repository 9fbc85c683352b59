/*
 * Validates a username against a pattern that by default allows 3 to 128 letters, digits,
 * underscores, at signs, dots or hyphens. The annotation's regexp replaces that default when it is
 * not blank.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.validator.annotion.UsernameMatch;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * 用户名校验器
 *
 */
public class UsernameValidator implements ConstraintValidator<UsernameMatch, String> {
    private String regExp = "^[a-zA-Z0-9_@.\\-]{3,128}$";

    @Override
    public void initialize(UsernameMatch constraintAnnotation) {
        if (StrUtils.isNotBlank(constraintAnnotation.regexp())) {
            regExp = constraintAnnotation.regexp();
        }
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext constraintValidatorContext) {
        // Blank input always fails, whatever the pattern.
        if (StrUtils.isBlank(value)) {
            return false;
        }
        return value.matches(regExp);
    }
}
