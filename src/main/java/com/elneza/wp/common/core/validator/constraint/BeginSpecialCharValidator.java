/*
 * Rejects strings whose first character is one of the symbols in specialChar; null, empty and
 * whitespace-only input passes.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.BeginSpecialChar;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

public class BeginSpecialCharValidator implements ConstraintValidator<BeginSpecialChar, String> {
    
    private String specialChar = "+-=@";
    
    @Override
    public void initialize(BeginSpecialChar constraintAnnotation) {

    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // hasText guarantees at least one character before charAt(0); "=A1" fails while " =A1"
        // passes, since only the very first character is checked.
        if (StringUtils.hasText(value) && specialChar.contains(String.valueOf(value.charAt(0)))) {
            return false;
        }
        return true;
    }
    
}
