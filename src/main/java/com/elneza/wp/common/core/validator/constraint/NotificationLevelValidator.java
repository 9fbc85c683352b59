/*
 * Accepts null, empty or whitespace-only strings, and otherwise defers to StrUtils.equalsIn
 * against the four level strings "0" to "3".
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.validator.annotion.NotificationLevel;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * 通知级别，取值为 0、1、2、3，空值视为合法
 * 
 */
public class NotificationLevelValidator implements ConstraintValidator<NotificationLevel, String> {

    @Override
    public void initialize(NotificationLevel constraintAnnotation) {

    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Blank input short-circuits to true before equalsIn runs, so an optional field may be
        // left empty; any string equalsIn does not match returns false.
        if (!StringUtils.hasText(value)
                || StrUtils.equalsIn(value, "1", "0", "3", "2")) {
            return true;
        }
        return false;
    }

}
