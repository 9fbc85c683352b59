/*
 * Lists JSON keys whose values are to be masked; each holds the exact key name, such as
 * newPassword, and a Chinese description.
 */
package com.elneza.wp.common.core.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 脱敏json key 枚举
 */
@Getter
@AllArgsConstructor
public enum SensitizeJsonColumnEnum implements SensitizeColumn {
    PASSWORD("password", "密码字段"),
    NEW_PASSWORD("newPassword", "新密码字段"),
    OLD_PASSWORD("oldPassword", "旧密码字段"),
    PHONE("phone", "手机号"),
    PHONE_NUMBER("phoneNumber", "手机号"),
    EMAIL("email", "邮件")
    ;
    private final String value;
    private final String desc;

}
