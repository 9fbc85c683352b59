/*
 * Request body for changing a password; only the new password is validated, being non-empty and
 * checked by @PasswordMatch, so oldPassword may be null or empty here.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.PasswordMatch;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class ChangePwdDto {

    @Schema(description ="new password" )
    @NotEmpty
    @PasswordMatch
    private String newPassword;

    @Schema(description ="old password" )
    private String oldPassword;

}
