/*
 * Exposes HTTP endpoints that open and close server-sent event streams, handing the stream
 * lifecycle to SseManager. A client opens a stream under an sseId it chooses, optionally tied to a
 * device it must be allowed to read, and later closes it with the same sseId. Both endpoints are
 * rate limited per client IP with count 5 and time 1.
 */
package com.elneza.wp.api.controller;

import cn.hutool.core.util.ObjectUtil;

import com.elneza.wp.businessService.PermissionManager;
import com.elneza.wp.businessService.SseManager;
import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * SSE controller.
 *
 */
@Tag(name = "Sse API", description = "Sse api")
@RestController
@RequestMapping("/api/v1/sse")
@AllArgsConstructor
public class SseController {

    /**
     * Creates, stores and removes emitters by sseId, so connect and close share its state.
     */
    private final SseManager sseManager;

    private final PermissionManager permissionManager;

    @Operation(summary = "Request to establish an SSE connection and subscribe to real-time data")
    @GetMapping("/connect")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public SseEmitter create(
            @Parameter(description = "sseEmitter ID", name = "sseId", required = true) @NotBlank @RequestParam String sseId,
            @Parameter(description = "Device ID", name = "deviceId") @RequestParam(required = false) String deviceId,
            HttpServletResponse response) {
        // The device read check runs only when a deviceId is given; without one the stream opens
        // with no device permission check. Throwing here means no emitter is created.
        if (ObjectUtil.isNotEmpty(deviceId) && !permissionManager.hasDevicePermission(deviceId, AreaPermissionLevel.READ_ONLY.getValue())) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // Disable response buffering in Nginx-style proxies
        response.addHeader("X-Accel-Buffering", "no");
        // Spring MVC keeps the response open for the returned emitter, so events sent later
        // through the manager under this sseId reach the client.
        return sseManager.createEmitter(sseId, deviceId);
    }

    @Operation(summary = "Cancel subscribe SSE data")
    @DeleteMapping("/close")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult close(
            @Parameter(description = "sseEmitter ID", name = "sseId", required = true) @NotBlank @RequestParam String sseId) {
        // Only the sseId is needed to close; success is returned whenever removeSse does not
        // throw.
        sseManager.removeSse(sseId);
        return ResponseResult.success();
    }
}
