/*
 * Lets the logged-in user add an area to their favorites or remove one. The user id is taken from
 * LoginUserHolder rather than from the request, and a false result from the service is turned into
 * COMMON_NO_PERMISSION.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.FavoriteAreaService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "FavoriteArea API", description = "User favorite areas Controller")
@RestController
@RequestMapping("/api/v1/favoriteArea")
@RequiredArgsConstructor
public class FavoriteAreaController {

    /**
     * Stores and removes the user-to-area favorite links.
     */
    private final FavoriteAreaService iFavoriteAreaService;

    /**
     * Add favorite area
     *
     * @param areaId area id
     * @return ResponseResult
     */
    @Operation(summary = "add favorite area")
    @PostMapping("/add/{areaId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult add(@PathVariable("areaId") String areaId) {
        // Any false result from the service, whatever its cause, is reported to the caller as no
        // permission.
        return iFavoriteAreaService.addFavoriteArea(LoginUserHolder.getUserId(), areaId)
                ? ResponseResult.success()
                : ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
    }

    /**
     * Remove favorite area
     *
     * @param areaId area id
     * @return ResponseResult
     */
    @Operation(summary = "remove favorite area")
    @DeleteMapping("/remove/{areaId}")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult remove(@PathVariable("areaId") String areaId) {
        // Removal uses the same mapping, so a false result is also reported as no permission.
        return iFavoriteAreaService.removeFavoriteArea(LoginUserHolder.getUserId(), areaId)
                ? ResponseResult.success()
                : ResponseResult.fromErrorCode(ResultCode.COMMON_NO_PERMISSION);
    }
}
