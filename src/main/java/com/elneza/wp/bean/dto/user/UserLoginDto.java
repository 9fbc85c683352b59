package com.elneza.wp.bean.dto.user;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

/**
* @Description: User Login DTO
**/
@Data
public class UserLoginDto {
    /**
     * username
     */
    @NotEmpty
    @Schema(description = "UserDao name", requiredMode = Schema.RequiredMode.REQUIRED)
    private String username;
    /**
     * password
     */
    @NotEmpty
    @Schema(description = "Password", requiredMode = Schema.RequiredMode.REQUIRED)
    private String password;
}
