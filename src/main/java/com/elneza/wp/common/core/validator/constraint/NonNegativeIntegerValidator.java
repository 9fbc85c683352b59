/*
 * Accepts null or any Integer of zero or more, so 0 passes and -1 fails.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNegative;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * 非负校验
 *
 */
public class NonNegativeIntegerValidator implements ConstraintValidator<IntegerNotNegative, Integer> {

	@Override
	public void initialize(IntegerNotNegative constraintAnnotation) {
	}

	@Override
	public boolean isValid(Integer value, ConstraintValidatorContext context) {
		// Null returns true, so a missing value passes here and must be caught by a separate
		// constraint if it is required.
		if (value != null) {
			return value.intValue() >= 0;
		}
		return true;
	}

}
