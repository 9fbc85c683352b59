/*
 * Rejects a null Integer and accepts every other value, including zero and negatives, so range
 * rules need a separate constraint.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNull;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class IntegerNotNullValidator implements ConstraintValidator<IntegerNotNull, Integer> {

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        return value != null;
    }
}
