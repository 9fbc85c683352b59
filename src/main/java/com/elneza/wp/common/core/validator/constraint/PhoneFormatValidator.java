package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.PhoneFormat;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * An empty value passes; any other value must be a phone number: an optional leading +, then
 * digits, spaces or hyphens.
 */
public class PhoneFormatValidator implements ConstraintValidator<PhoneFormat, String> {

    private static final String PHONE = "^\\+?[0-9][0-9 \\-]{2,19}$";

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return !StringUtils.hasText(value) || value.matches(PHONE);
    }
}
