/*
 * Carries a self-service password reset: the channel type (email or phone per its schema), the
 * login name and the validation code must not be blank, and the new password is checked by
 * @PasswordMatch.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.annotion.PasswordMatch;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ResetPasswordDto {

    @Schema(description = "type=email or phone" , example = "email")
    @NotBlank
    private String type;

    @Schema(description = "user login name" , example = "test")
    @NotBlank
    private String username;

    @Schema(description ="new password" , example = "Test@123")
    @PasswordMatch
    private String newPassword;

    @Schema(description ="validationCode" , example = "544541")
    @NotBlank
    private String validationCode;

}
