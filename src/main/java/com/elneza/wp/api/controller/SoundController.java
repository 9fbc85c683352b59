/*
 * Clears event sounds through SoundStrategyContext, applying every call to both EVENT_SOUND and
 * BEEP_SOUND. Which context calls run depends on which of deviceId, eventCode and areaId are
 * present, so callers can target all sounds, an event code, a device, or a device event within an
 * area. The endpoint is for super admins only.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.enums.SoundType;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.strategy.context.SoundStrategyContext;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Sound API")
@RestController
@RequestMapping("/api/v1/sound")
@RequiredArgsConstructor
public class SoundController {

    /**
     * Every sound action goes through this context; the controller holds no other state.
     */
    private final SoundStrategyContext strategyContext;

    @Operation(summary = "clear event sound")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @PostMapping("/clear")
    public ResponseResult<Void> clearSound(@RequestParam(required = false) String deviceId, @RequestParam(required = false) String eventCode, @RequestParam(required = false) String areaId) {
        // Beyond the SysAdmin permission check, a caller who is not a super admin is rejected with
        // COMMON_NO_PERMISSION.
        if (LoginUserHolder.isNotSuperAdmin()) {
            throw new CustomException(ResultCode.COMMON_NO_PERMISSION);
        }
        // With neither deviceId nor eventCode given, the whole sound type is targeted, and an
        // areaId sent alone is ignored.
        if (StringUtil.isAllEmpty(deviceId, eventCode)) {
            strategyContext.playSound(SoundType.EVENT_SOUND);
            strategyContext.playSound(SoundType.BEEP_SOUND);
        }
        // Only an event code is given, so that event is targeted across devices.
        if (StringUtil.isEmpty(deviceId) && StringUtil.isNotEmpty(eventCode)) {
            strategyContext.playEvent(SoundType.EVENT_SOUND, eventCode);
            strategyContext.playEvent(SoundType.BEEP_SOUND, eventCode);
        }
        // Only a device is given, so every sound for that device is targeted.
        if (StringUtil.isNotEmpty(deviceId) && StringUtil.isEmpty(eventCode)) {
            strategyContext.stopDevice(SoundType.EVENT_SOUND, deviceId);
            strategyContext.stopDevice(SoundType.BEEP_SOUND, deviceId);
        }
        // The branches are not exclusive. With deviceId d1, eventCode E and areaId a1, this block
        // runs and then the area block below also runs, making four context calls in all.
        if (StringUtil.isNotEmpty(deviceId) && StringUtil.isNotEmpty(eventCode)) {
            strategyContext.playDeviceEvent(SoundType.EVENT_SOUND, deviceId, eventCode);
            strategyContext.playDeviceEvent(SoundType.BEEP_SOUND, deviceId, eventCode);
        }
        // The area-scoped calls run only when all three parameters are non-empty.
        if (StringUtil.isNotEmpty(deviceId) && StringUtil.isNotEmpty(eventCode) && StringUtil.isNotEmpty(areaId)) {
            strategyContext.playAreaEvent(SoundType.EVENT_SOUND, deviceId, eventCode, areaId);
            strategyContext.playAreaEvent(SoundType.BEEP_SOUND, deviceId, eventCode, areaId);
        }
        return ResponseResult.success();
    }
}
