/*
 * Lists JSON field names, each paired with a Chinese description, with Lombok generating the
 * constructor and getters.
 */
package com.elneza.wp.common.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SensitizeJsonColumnEnum implements BaseEnum {
    PASSWORD("password", "密码字段"),
    NEW_PASSWORD("newPassword", "新密码字段"),
    OLD_PASSWORD("oldPassword", "旧密码字段"),
    PHONE("phone", "手机号"),
    /**
     * PHONE and PHONE_NUMBER name two spellings of the same field.
     */
    PHONE_NUMBER("phoneNumber", "手机号"),
    EMAIL("email", "邮件")
    ;
    private final String value;
    private final String desc;
}
