/*
 * Checks passwords against a pattern that the PasswordMatch annotation can replace, and offers a
 * static check that uses the fixed default rule.
 */
package com.elneza.wp.common.core.validator.constraint;

import com.elneza.wp.common.core.validator.annotion.PasswordMatch;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

/**
 * Password rule: 8 to 20 characters, at least one digit and one letter; the special symbols
 * ~!@#$%^* are allowed as well.
 */
public class PassWordValidator implements ConstraintValidator<PasswordMatch, String> {

    /**
     * Lookaheads require a digit and a letter, and the class limits characters and length, so
     * abc12345 passes while abcdefgh and abc 1234 fail.
     */
    private static final String DEFAULT_REGEXP = "^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z~!@#$%^*]{8,20}$";

    private String regExp = DEFAULT_REGEXP;

    private boolean required = true;

    @Override
    public void initialize(PasswordMatch constraintAnnotation) {
        // An empty regexp keeps DEFAULT_REGEXP.
        if (StringUtils.hasText(constraintAnnotation.regexp())) {
            regExp = constraintAnnotation.regexp();
        }
        required = constraintAnnotation.required();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        // Blank input passes only when required is false.
        if (!StringUtils.hasText(value)) {
            return !required;
        }
        return value.matches(regExp);
    }

    /**
     * Ignores annotation settings: it uses DEFAULT_REGEXP and always rejects blank input.
     */
    public static boolean isValid(String password) {
        return StringUtils.hasText(password) && password.matches(DEFAULT_REGEXP);
    }
}
