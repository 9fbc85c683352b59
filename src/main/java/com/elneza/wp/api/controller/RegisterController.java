/*
 * Exposes one POST endpoint that any caller may use. It validates an MQTT client registration body
 * and passes it to MqttRegisterService. Whatever the service returns is wrapped in a success
 * ResponseResult. Calls are limited per caller IP by the Limiter annotation and recorded through
 * ApiLog as an insert.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.user.MqttClientRegisterDto;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.security.MqttRegisterService;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Tag(name = "Register API", description = "register api")
@RequestMapping("/api/v1/register")
@Hidden
@RequiredArgsConstructor
public class RegisterController {
    /**
     * Injected through the Lombok-generated constructor, which takes every final field.
     */
    private final MqttRegisterService mqttRegisterService;

    @ApiLog(name = "register", module = "Mqtt", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "mqtt client register api")
    @PostMapping("/registerMqttClient")
    @PermitAll
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult registerMqttClient(@Validated @RequestBody MqttClientRegisterDto mqttClientRegisterDto) {
        // A body that fails validation is rejected by Spring before this method runs, so the
        // service only receives DTOs that passed the checks.
        return ResponseResult.successWithData(mqttRegisterService.register(mqttClientRegisterDto));
    }


}
