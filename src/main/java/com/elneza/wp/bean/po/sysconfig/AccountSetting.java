/*
 * Lombok data bean carrying account and session limits; its Bean Validation annotations check
 * these values only when an instance is validated.
 */
package com.elneza.wp.bean.po.sysconfig;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AccountSetting {

    @NotNull
    private Integer maxLoginCount;

    /**
     * Must lie in 3..10 inclusive, so 2 or 11 fail validation.
     */
    @NotNull
    @Min(value = 3)
    @Max(value = 10)
    private Integer maxRetryCount;

    @NotNull
    @Min(value = 0)
    private Integer pwdValidDay;

    @NotNull
    @Min(value = 10, message = "{userLockMinutes.can.not.less.than}")
    private Long userLockMinutes;

    private Long tokenExpiredMinutes;

    @NotNull
    private Long noActionLogoutMinutes;

    private String defaultLanguage;

}
