/*
 * Serves the REST endpoints under /api/v1/user: administrators list, read, add, edit and delete
 * users, change their enable status, re-initialise their passwords and remove tokens, while the
 * logged-in user reads their own record, edits a profile and changes their password. Each handler
 * checks or adapts its input and hands the work to one of three collaborators, so the controller
 * keeps no state of its own. Admin endpoints carry a PreAuthorize expression naming SysAdmin; the
 * current-info, profile and change-password endpoints have none, and the forgot-password and
 * reset-password endpoints are PermitAll, so callers who are not logged in can reach them. Every
 * endpoint has the same Limiter setting (count 5, time 1, keyed by IP), and the writing endpoints
 * set isSaveLog on ApiLog.
 */
package com.elneza.wp.api.controller;

import com.elneza.wp.bean.dto.user.ChangePwdDto;
import com.elneza.wp.bean.dto.user.ResetPasswordDto;
import com.elneza.wp.bean.dto.user.UserDto;
import com.elneza.wp.bean.dto.user.UserProfileDto;
import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.businessService.UserManager;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.validator.group.QueryGroup;
import com.elneza.wp.common.log.annotation.ApiLog;
import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.ratelimiter.annotation.Limiter;
import com.elneza.wp.common.ratelimiter.enums.LimitType;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.UserService;
import com.elneza.wp.service.security.PasswordService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.security.PermitAll;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * User Controller
 */
@Tag(name = "User API", description = "User management APIs")
@RestController
@AllArgsConstructor
@RequestMapping("/api/v1/user")
public class UserController {

    /**
     * All three fields are final and set through the Lombok-generated constructor that Spring uses
     * for injection: userManager takes the add, edit, profile, delete and token calls,
     * iUserService the queries, lookups and the enable-status update, and passwordService every
     * password endpoint.
     */
    private final UserManager userManager;
    private final UserService iUserService;
    private final PasswordService passwordService;

    @ApiLog(name = "page list", module = "User", businessType = BusinessType.SELECT)
    @Operation(summary = "get user page list")
    @GetMapping("/list")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public TableDataInfo<UserDao> pageList(@Validated(QueryGroup.class) UserDto dto, PageQuery pageQuery) {
        // The filter and paging fields are bound from query parameters rather than a body, and
        // only constraints in QueryGroup are checked; the service's TableDataInfo is returned as
        // is, not wrapped in ResponseResult.
        return iUserService.queryPageList(dto, pageQuery);
    }

    @ApiLog(name = "get by id", module = "User", businessType = BusinessType.SELECT)
    @Operation(summary = "get user info")
    @GetMapping
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<UserDao> getInfo(@RequestParam("userId") String userId) {
        // The record is wrapped as a success with no null check here, so an unknown id yields
        // whatever getUserInfo returns for it.
        return ResponseResult.successWithData(iUserService.getUserInfo(userId));
    }


    @ApiLog(name = "get current info", module = "User", businessType = BusinessType.SELECT)
    @Operation(summary = "get current info")
    @GetMapping("/current-info")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<UserDao> getCurrentUserInfo() {
        // The id comes from LoginUserHolder rather than the request, which is why this endpoint
        // needs no SysAdmin guard: a caller can only read their own record.
        return ResponseResult.successWithData(iUserService.getUserInfo(LoginUserHolder.getUserId()));
    }

    @ApiLog(name = "add", module = "User", businessType = BusinessType.INSERT, isSaveLog = true)
    @Operation(summary = "add user")
    @PostMapping
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> addUser(@Validated(AddGroup.class) @RequestBody UserDto userDto) {
        // The handler has no error branch, so any failure from addUser must come out as an
        // exception; otherwise the response is an empty success.
        userManager.addUser(userDto);
        return ResponseResult.success();
    }

    @ApiLog(name = "update", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update user")
    @PutMapping("/profile")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> modifyProfile(@Validated(UpdateGroup.class) @RequestBody UserProfileDto profileDto) {
        // Unlike the PATCH on the base path below, this PUT has no SysAdmin guard; only
        // UpdateGroup constraints on the profile body are checked before updateProfile.
        userManager.updateProfile(profileDto);
        return ResponseResult.success();
    }

    @ApiLog(name = "update", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "update user")
    @PatchMapping
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> modifyUser(@Validated(UpdateGroup.class) @RequestBody UserDto userDto) {
        // Same UpdateGroup validation as the profile update, but this takes the full UserDto and
        // requires SysAdmin.
        userManager.editUser(userDto);
        return ResponseResult.success();
    }

    @ApiLog(name = "delete batch", module = "User", businessType = BusinessType.DELETE, isSaveLog = true)
    @Operation(summary = "delete batch user")
    @DeleteMapping("/{userIds}")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> remove(@PathVariable String[] userIds) {
        // don't allow deleting the logged-in user
        if (ArrayUtils.contains(userIds, LoginUserHolder.getUserId())) {
            // The check runs before any delete, so a batch that includes the caller removes
            // nobody: with logged-in id u1, a path of u2,u1 binds to the array [u2, u1], matches
            // u1 and returns USER_CURRENT with u2 untouched.
            return ResponseResult.fromErrorCode(ResultCode.USER_CURRENT);
        }
        // Only reached once the caller's own id is absent from the array.
        userManager.deleteUsers(userIds);
        return ResponseResult.success();
    }

    @ApiLog(name = "change password", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @Operation(summary = "login user update password")
    @PostMapping("/change-password")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> changePassword(@Validated @RequestBody ChangePwdDto changePwdDto) {
        // The Boolean from changePassword is sent as the data of a success response, so a false
        // result still arrives with a success code.
        return ResponseResult.successWithData(passwordService.changePassword(changePwdDto));
    }

    @PermitAll
    @ApiLog(name = "Forgot password request verification code", module = "User", businessType = BusinessType.SELECT,
            isSaveLog = true)
    @GetMapping("/forgot-password-for-code")
    @Operation(summary = "Forgot password request verification code")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> forgotPasswordForCode(
            @Parameter(name = "type", example = "email or sms") @RequestParam String type,
            @Parameter(name = "username") @RequestParam String username) {
        // Both parameters are required; type selects the delivery channel, with email or sms given
        // as examples.
        passwordService.sendForgotPasswordCode(type, username);
        return ResponseResult.success();
    }

    @PermitAll
    @ApiLog(name = "reset password", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @PostMapping("/reset-password")
    @Operation(summary = "reset password")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> resetPassword(@Validated @RequestBody ResetPasswordDto resetPasswordDto) {
        // Reachable without login because of PermitAll; the service's Boolean result is wrapped as
        // success whether true or false.
        return ResponseResult.successWithData(passwordService.resetPassword(resetPasswordDto));
    }

    @ApiLog(name = "reset password", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @PutMapping("/re-initial-password")
    @Operation(summary = "reInitial password")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<String> reInitialPassword(@RequestParam("userId") String userId,
                                                    @RequestParam("isSendEmail") Boolean isSendEmail) {
        // The String returned by reinitializePassword is sent back to the administrator as the
        // response data; isSendEmail is a required parameter passed through unchanged.
        return ResponseResult.successWithData(this.passwordService.reinitializePassword(userId, isSendEmail));
    }

    @ApiLog(name = "update enable status", module = "User", businessType = BusinessType.UPDATE, isSaveLog = true)
    @PutMapping("/update-user-enable-status")
    @Operation(summary = "Set the user enable/disable status,true=enable user,false=disable user")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Boolean> isEnabledUser(@RequestParam("username") String username,
                                                 @RequestParam("isEnabled") Boolean isEnabled) {
        // The user is looked up by username rather than id, and the existence check must come
        // first so that isSuperAdmin is never called on null.
        final UserDao dao = this.iUserService.getUserByUsername(username);
        if (Objects.isNull(dao)) {
            return ResponseResult.fromErrorCode(ResultCode.COMMON_OBJECT_NOT_EXIST);
        }
        // the super admin can't be enabled or disabled
        if (dao.isSuperAdmin()) {
            // A super admin is refused before the flag is touched, so its status can never change
            // through this endpoint.
            return ResponseResult.fromErrorCode(ResultCode.USER_ADMIN);
        }
        dao.setIsEnabled(isEnabled);
        // Only the loaded entity's flag is changed before updateById, and its Boolean result
        // becomes the response data.
        return ResponseResult.successWithData(this.iUserService.updateById(dao));
    }

    @ApiLog(name = "force logout", module = "auth", businessType = BusinessType.FORCE, isSaveLog = true)
    @Operation(summary = "online user")
    @GetMapping("/force-logout")
    @PreAuthorize("@ps.checkPermission('SysAdmin')")
    @Limiter(count = 5, time = 1, limitType = LimitType.IP)
    public ResponseResult<Void> logoutUser(@RequestParam("tokenId") String tokenId) {
        // No check is made that the token exists; the response is an empty success unless
        // removeToken throws.
        userManager.removeToken(tokenId);
        return ResponseResult.success();
    }
}
