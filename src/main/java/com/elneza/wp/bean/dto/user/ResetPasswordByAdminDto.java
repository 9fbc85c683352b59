/*
 * Holds an admin's request to reset a user's password. The target user id, the email or phone
 * value and the validation code must not be blank under the project's own @NotBlank.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.NotBlank;
import com.elneza.wp.common.core.validator.annotion.PasswordMatch;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
public class ResetPasswordByAdminDto {

    @Schema(description = "userId" , example = "email")
    @NotBlank
    private String userId;

    @Schema(description = "email or phone value" , example = "test@xx.com")
    @NotBlank
    private String typeValue;

    @Schema(description ="new password" , example = "Test@123")
    @PasswordMatch
    private String newPassword;

    @Schema(description ="validationCode" , example = "544541")
    @NotBlank
    private String validationCode;

}
