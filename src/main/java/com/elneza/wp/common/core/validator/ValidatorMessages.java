/*
 * Default constraint message texts, kept as interface constants so annotation message() attributes
 * can use them as compile-time default values.
 */
package com.elneza.wp.common.core.validator;

public interface ValidatorMessages {

    String CK_NOT_BLANK_DEFAULT = "can not be blank";
    String CK_NOT_NULL_DEFAULT = "can not be null";
    String CK_NUMERIC_DEFAULT = "must be a number";
    String CK_NUMERIC_INVALID = "not valid value";
    /**
     * Braced names such as {value}, {min}, {max} and {name} are filled in by Jakarta message
     * interpolation from the constraint annotation's attribute of that name.
     */
    String CK_NUMERIC_NOT_NEGATIVE = "{value} must be a non-negative number";
    String CK_EMAIL_DEFAULT = "must be a email";
    String CK_PHONE_DEFAULT = "must be a phone";
    String CK_NOTIFICATION_LEVEL_DEFAULT = "level only can be 0,1,2,3";
    String CK_REPORT_PERIOD_DEFAULT = "period only can be 0,1,2";
    String CK_RANGE_DEFAULT = "should be an integer,between {min} and {max}";
    String DATETIME_FORMAT_NOTMATCH = "datetime format not match";
    String CANNOT_START_WITH_SPECIAL_CHAR = "cannot start with a special character";

    String PASSWORD_RULE_DEFAULT = "Password format is incorrect, please enter 8-20 digits password, must contain numbers and letters, support special symbols ~!@#$%^*";

    String USERNAME_RULE_DEFAULT = "English letters at the beginning, 5-20 bytes allowed, English letters, numbers, underscores, minus signs, @";

    String INVALID_UUID = "{name} is not a valid UUID format";

}
