/*
 * Reads the current user from Spring Security's context, answers admin checks on that user, and
 * hashes or matches passwords through the application's PasswordEncoder bean. Every user lookup
 * goes through getAuthentication and casts the principal to LoginUser. The strict getters turn any
 * failure into a CustomException with a specific ResultCode, while getLoginUserForDataPermission
 * returns null instead.
 */
package com.elneza.wp.common.api.security.context;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.StrUtils;

import java.util.Objects;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.password.PasswordEncoder;

public class LoginUserHolder {

    public static String getUserId()
    {
        try
        {
            // Any failure in getLoginUser, including its own CustomException, lands in this catch
            // and is replaced by USER_ID_EXCEPTION.
            return getLoginUser().getUserId();
        }
        catch (Exception e)
        {
            throw new CustomException(ResultCode.USER_ID_EXCEPTION);
        }
    }

    public static String getUsername()
    {
        try
        {
            return getLoginUser().getUsername();
        }
        catch (Exception e)
        {
            throw new CustomException(ResultCode.USER_USERNAME_EXCEPTION);
        }
    }

    public static LoginUser getLoginUser()
    {
        try
        {
            // With no authentication the call on null throws, and a principal that is not a
            // LoginUser, such as a plain string, fails the cast; both become USER_INFO_EXCEPTION.
            return (LoginUser) getAuthentication().getPrincipal();
        }
        catch (Exception e)
        {
            throw new CustomException(ResultCode.USER_INFO_EXCEPTION);
        }
    }

    public static LoginUser getLoginUserForDataPermission()
    {
        try
        {
            return (LoginUser) getAuthentication().getPrincipal();
        }
        catch (Exception e)
        {
            // Callers must handle null, which means no usable login user.
            return null;
        }
    }


    public static Authentication getAuthentication()
    {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /**
     * 加密密码
     *
     * @param password 密码
     * @return 加密字符串
     */
    public static String encryptPassword(String password)
    {
        // The encoder is fetched from the Spring context on every call, so this works only once
        // the context is running.
        PasswordEncoder passwordEncoder = SpringUtil.getBean(PasswordEncoder.class);
        return passwordEncoder.encode(password);
    }

    /**
     * 判断密码是否相同
     *
     * @param rawPassword     真实密码
     * @param encodedPassword 加密后字符
     * @return 结果
     */
    public static boolean matchesPassword(String rawPassword, String encodedPassword)
    {
        PasswordEncoder passwordEncoder = SpringUtil.getBean(PasswordEncoder.class);
        return passwordEncoder.matches(rawPassword, encodedPassword);
    }

    /**
     * 判断是否为管理员
     *
     * @param loginUser 用户
     * @return 结果
     */
    public static boolean isAdmin(LoginUser loginUser)
    {
        if(Objects.isNull(loginUser)){
            return false;
        }

        if(StrUtils.isBlank(loginUser.getUserType())){
            return false;
        }

        // Only the exact, case-sensitive type SysAdmin counts.
        return "SysAdmin".equals(loginUser.getUserType());

    }

    /**
     * 判断是否为超级管理员
     *
     * @param loginUser 用户
     * @return 结果
     */
    public static boolean isSuperAdmin(LoginUser loginUser)
    {
        if(Objects.isNull(loginUser)){
            return false;
        }
        if(StrUtils.isBlank(loginUser.getUserType())){
            return false;
        }
        // Unlike isAdmin, this compares the user id with a fixed id, though a blank user type
        // still returns false first.
        return "00000000-0000-0000-0000-000000000000".equals(loginUser.getUserId());

    }

    /**
     * 判断是否为管理员
     *
     * @return 结果
     */
    public static boolean isAdmin()
    {
        // With nobody logged in, this throws USER_INFO_EXCEPTION instead of returning false.
        return isAdmin(getLoginUser());
    }

    /**
     * 判断是否为超级管理员
     *
     * @return 结果
     */
    public static boolean isSuperAdmin()
    {
        return isSuperAdmin(getLoginUser());
    }

    /**
     * 判断是否不为超级管理员
     *
     * @return 结果
     */
    public static boolean isNotSuperAdmin()
    {
        // Inherits the throw from isSuperAdmin, so a missing user is an exception rather than
        // true.
        return !isSuperAdmin();
    }
}
