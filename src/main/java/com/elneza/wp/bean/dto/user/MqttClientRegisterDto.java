/*
 * Carries the username, password and client id used to register an MQTT client. All three must be
 * non-empty when validation runs, and the username and client id are also checked by @Xss.
 */
package com.elneza.wp.bean.dto.user;

import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class MqttClientRegisterDto {

    @Schema(description = "User name", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty
    @Xss(message = "The username cannot contain script characters.")
    private String username;

    @Schema(description = "User password", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty
    private String password;

    @Schema(description = "client id", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotEmpty
    @Xss(message = "The client id cannot contain script characters.")
    private String clientId;

}
