/*
 * Exposes alarm subscription over server-sent events: a client opens a stream under its own
 * connection ID, with a language taken from its Content-Language header, and later closes it by
 * the same ID. Both calls are open to anonymous callers, limited per client IP, and hand the work
 * to AlarmSubManager.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.businessService.AlarmSubManager;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.LanguageUtils;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.constraints.NotBlank;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@Slf4j
@RestController
@RequestMapping("/api/v1/alarmSub")
@RequiredArgsConstructor
@Tag(name = "AlarmSub API", description = "Alarm Subscription Controller")
public class AlarmSubController {
    private final AlarmSubManager alarmSubManager;

    @PermitAll
    @Operation(summary = "Request to subscribe alarm message")
    @GetMapping("/connect")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public SseEmitter createConnection(@NotBlank @RequestParam @Parameter(name = "id", description = "connection ID", required = true) String id,
                                       @Parameter(name = "ignoreAlarmPopupSetting", description = "whether ignore alarm popup setting, true - send alarm regardless of whether an alarm can pop up", required = true) Boolean ignoreAlarmPopupSetting,
                                       HttpServletResponse response, HttpServletRequest request) {
        // Tells an nginx reverse proxy not to buffer this response, so each event reaches the
        // client when it is sent instead of waiting for the buffer to fill.
        response.addHeader("X-Accel-Buffering", "no");
        // The language chosen here travels into subscribe; a missing or blank header falls back to
        // the system language.
        String header = request.getHeader(HttpHeaders.CONTENT_LANGUAGE);
        if (StringUtils.isBlank(header)) {
            header = LanguageUtils.getSystemLang();
        }
        // ignoreAlarmPopupSetting has no @RequestParam, so Spring binds it from the query
        // parameter of the same name as an optional value, and it reaches subscribe as null when
        // that parameter is missing.
        return alarmSubManager.subscribe(id, ignoreAlarmPopupSetting, header);
    }

    @PermitAll
    @Operation(summary = "Cancel subscribe alarm message")
    @DeleteMapping("/close")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> closeConnection(@NotBlank @Parameter(name = "id", description = "connection ID", required = true) @RequestParam String id) {
        // Success is returned whatever unsubscribe did, as long as it did not throw.
        alarmSubManager.unsubscribe(id);
        return ResponseResult.success();
    }
}
