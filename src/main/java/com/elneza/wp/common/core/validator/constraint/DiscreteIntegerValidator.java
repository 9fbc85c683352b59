/*
 * Accepts an Integer only when it equals one of the ints in the annotation's values(), which
 * initialize copies into a list once.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.DiscreteInteger;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.ArrayList;
import java.util.List;

public class DiscreteIntegerValidator implements ConstraintValidator<DiscreteInteger, Integer> {
    private List<Integer> values = new ArrayList<>();

    @Override
    public void initialize(DiscreteInteger constraintAnnotation) {
        for (int v : constraintAnnotation.values()) {
            values.add(v);
        }

    }

    @Override
    public boolean isValid(Integer value, ConstraintValidatorContext context) {
        // Null is always rejected, since the list holds only boxed ints; with values {1, 3}, 2
        // fails and 3 passes.
        return values.contains(value);
    }

}
