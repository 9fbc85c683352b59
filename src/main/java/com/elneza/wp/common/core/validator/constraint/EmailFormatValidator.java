package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.EmailFormat;

import cn.hutool.core.lang.Validator;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * An empty value passes; any other value must be an email address.
 */
public class EmailFormatValidator implements ConstraintValidator<EmailFormat, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return !StringUtils.hasText(value) || Validator.isEmail(value);
    }
}
