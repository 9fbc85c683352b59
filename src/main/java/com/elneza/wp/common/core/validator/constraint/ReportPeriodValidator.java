/*
 * Accepts null, empty or whitespace-only strings, and otherwise defers to StrUtils.equalsIn
 * against the three period strings "0" to "2".
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.utils.StrUtils;
import com.elneza.wp.common.core.validator.annotion.ReportPeriod;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * 报告周期，取值为 0、1、2，空值视为合法，其他为非法值
 * 
 */
public class ReportPeriodValidator implements ConstraintValidator<ReportPeriod, String> {

    @Override
    public void initialize(ReportPeriod constraintAnnotation) {
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Blank input short-circuits to true before equalsIn runs, so the field may be omitted;
        // any string equalsIn does not match returns false.
        if (!StringUtils.hasText(value)
                || StrUtils.equalsIn(value, "2", "0", "1")) {
            return true;
        }
        return false;
    }

}
