/*
 * Handles login, token refresh and logout under /api/v1/auth, each rate limited per IP. Login is
 * open to unauthenticated callers: it passes the trimmed credentials to LoginService and, on
 * success, builds a flat string map with the token and optional favorite and device information
 * from FavoriteAreaService and AssetDeviceService. Refresh and logout delegate to LoginService and
 * return a new token or a fixed message.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.user.UserLoginDto;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.service.AssetDeviceService;
import com.elneza.wp.service.FavoriteAreaService;
import com.elneza.wp.service.security.LoginService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Auth API", description = "login,logout,refresh token")
@RestController
@RequiredArgsConstructor
@RequestMapping("/api/v1/auth")
public class AuthController {
    private final LoginService loginService;
    private final AssetDeviceService iAssetDeviceService;
    private final FavoriteAreaService iFavoriteAreaService;

    @ApiLog(name = "login", module = "auth", businessType = BusinessType.GRANT, isSaveLog = true)
    @Operation(summary = "User login API")
    @PostMapping("/login")
    @PermitAll
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, String>> login(@Validated @RequestBody UserLoginDto userLoginDto) {
        // Leading and trailing whitespace is removed from both the username and the password
        // before they reach LoginService, so " alice " logs in as "alice".
        String username = userLoginDto.getUsername().trim();
        String password = userLoginDto.getPassword().trim();
        LoginUser loginUser = loginService.login(username, password);
        Map<String, String> userInfo = new HashMap<>();
        // When login yields null, an empty map is still returned wrapped as success; any failure
        // signalling must come from LoginService itself.
        if (Objects.nonNull(loginUser)) {
            userInfo.put("token", loginUser.getToken());

            // favoriteCount is added only when the list is non-empty, so its absence means the
            // user has zero favorites.
            List<?> favoriteAreas = iFavoriteAreaService.getFavoriteAreaIds(loginUser.getUserId());
            if(CollectionUtils2.isNotEmpty(favoriteAreas)){
                userInfo.put("favoriteCount", String.valueOf(favoriteAreas.size()));
            }

            //获取用户授权的设备
            List<String> deviceIds = iAssetDeviceService.getDeviceIdsListByLoginUser(loginUser);
            // One authorized device puts its id under "deviceId"; two or more put only the count,
            // for example three devices give deviceCount "3" and no deviceId. No devices add
            // neither key.
            if(CollectionUtils2.isNotEmpty(deviceIds)){
                if(deviceIds.size() == 1){
                    // List.getFirst comes from the SequencedCollection methods added in Java 21.
                    userInfo.put("deviceId", deviceIds.getFirst());
                }else{
                    userInfo.put("deviceCount", String.valueOf(deviceIds.size()));
                }
            }
        }
        return ResponseResult.successWithData(userInfo);
    }

    @ApiLog(name = "refresh", module = "auth", businessType = BusinessType.GRANT, isSaveLog = true)
    @Operation(summary = "refresh token")
    @PostMapping("/refresh-token")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Map<String, String>> refreshLogin() {
        // Map.of rejects null values with a NullPointerException, so a null token from getToken
        // fails the request instead of returning an empty token.
        return ResponseResult.successWithData(
               Map.of("newToken", loginService.getToken())
        );
    }

    @ApiLog(name = "logout", module = "auth", businessType = BusinessType.FORCE, isSaveLog = true)
    @Operation(summary = "user logout")
    @GetMapping("/logout")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<String> logout() {
        // LoginService receives the current servlet request from ServletUtils, and the reply is
        // always the fixed text "logout success".
        loginService.logout(ServletUtils.getRequest());
        return ResponseResult.successWithData("logout success");
    }

}
