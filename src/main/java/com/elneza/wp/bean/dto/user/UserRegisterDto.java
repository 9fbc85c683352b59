package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.validator.annotion.PasswordMatch;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * @Description: User register DTO
 **/
@Data
public class UserRegisterDto {
    /**
     * username
     */
    @NotEmpty
    @Schema(description = "UserDao name", requiredMode = Schema.RequiredMode.REQUIRED)
    private String username;
    /**
     * password
     */
    @PasswordMatch
    @Schema(description = "Password", requiredMode = Schema.RequiredMode.REQUIRED)
    private String password;
}
