/*
 * Authenticates users for two entry points: web logins go through the userAuthenticationManager
 * bean and MQTT clients through mqttUserAuthenticationManager. Each attempt stores its token in
 * AuthenticationContext before calling authenticate and clears it in finally, so the token is
 * reachable during the call and gone afterwards, whether the call succeeded or threw. login maps
 * failure messages to ResultCode values, publishes a UserLogEvent on failure and on success, and
 * registers the user with TokenService; loginQuiet and verifyMqttUser do neither.
 */
package com.elneza.wp.service.security;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.api.auth.LoginApi;
import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.core.constant.LogConstants;
import com.elneza.wp.common.core.exception.CustomException;
import com.elneza.wp.common.core.response.ResultCode;
import com.elneza.wp.common.core.utils.ServletUtils;
import com.elneza.wp.common.log.event.UserLogEvent;
import com.elneza.wp.common.security.core.context.AuthenticationContext;
import com.elneza.wp.service.UserService;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Component;

/**
 * 登录校验方法
 *
 */
@Slf4j
@Component
public class LoginService implements LoginApi {

    @Resource
    private TokenService tokenService;

    @Resource
    private UserService iUserService;

    /**
     * Injected by bean name so the two managers stay apart; this one receives the combined
     * clientId<>username principal.
     */
    @Resource(name = "mqttUserAuthenticationManager")
    private AuthenticationManager mqttUserAuthenticationManager;

    @Resource(name = "userAuthenticationManager")
    private AuthenticationManager userAuthenticationManager;

    /**
     * 登录验证
     *
     * @param username 用户名
     * @param password 密码
     * @return 结果
     */
    public LoginUser login(String username, String password) {
        // 用户验证
        Authentication authentication = null;
        try {
            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(username, password);
            AuthenticationContext.setContext(authenticationToken);
            authentication = userAuthenticationManager.authenticate(authenticationToken);
        } catch (Exception e) {
            // Runs before the exception is mapped, so every failed attempt is logged with an empty
            // nick name and the raw exception message.
            recordUserLog(username, "", "login", LogConstants.FAIL, e.getMessage());
            if (e instanceof BadCredentialsException) {
                log.info("无效的用户名或者密码:{}", e.getMessage());
                throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
            }
            // The exception message serves as a key; account not found, account disabled and
            // password mismatch all become the same USER_INVALID_ACCOUNT code, so the caller
            // cannot tell them apart.
            switch (e.getMessage()) {
                case "user.not.exists" -> {
                    log.info("用户不存在:{}", e.getMessage());
                    throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
                }
                case "user.enabled.false" -> {
                    log.info("用户未启用:{}", e.getMessage());
                    throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
                }
                case "user.password.not.match" -> {
                    log.info("用户密码验证失败:{}", e.getMessage());
                    throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
                }
                case "user.password.retry.limit.exceed" -> {
                    // The lock response carries the configured retry limit and lock duration as
                    // message arguments.
                    Integer maxRetryCount = iUserService.getMaxRetryCount();
                    Long userLockMinutes = iUserService.getUserLockMinutes();
                    throw new CustomException(ResultCode.USER_LOCKED, maxRetryCount, userLockMinutes);
                }
                case "user.password.need.change.for.login.first.time" -> throw new CustomException(ResultCode.USER_FIRST_LOGIN);
                case "user.password.expires" -> throw new CustomException(ResultCode.USER_PASSWORD_EXPIRES);
                case "ldap.not.enabled" -> throw new CustomException(ResultCode.USER_LDAP_LOGIN_DISABLE);
                // case null covers an exception without a message; without it, switching on a null
                // string would throw NullPointerException.
                case null, default -> {
                    log.error(e.getMessage());
                    throw new CustomException(ResultCode.USER_LOGIN_ERROR);
                }
            }
        } finally {
            AuthenticationContext.clear();
        }
        // authentication is non-null here because every catch path throws; the cast requires the
        // manager to return a LoginUser principal.
        LoginUser loginUser = (LoginUser) authentication.getPrincipal();
        // Token registration comes before the success log, so a failure in TokenService leaves no
        // success record.
        tokenService.login(loginUser);
        // 记录登陆成功日志
        recordUserLog(username, loginUser.getNickName(), "login", LogConstants.SUCCESS, "user.login.success");
        return loginUser;
    }

    /**
     * Issues a refreshed token for the user already bound to LoginUserHolder, and throws
     * UNAUTHORIZED when no user is bound.
     */
    public String getToken() {
        LoginUser loginUser = LoginUserHolder.getLoginUser();
        if (Objects.isNull(loginUser)) {
            throw new CustomException(ResultCode.UNAUTHORIZED);
        }
        return tokenService.refreshToken(loginUser);
    }

    /**
     * 登录静默验证
     *
     * @param username 用户名
     * @param password 密码
     * @return 结果
     */
    public LoginUser loginQuiet(String username, String password) {
        // 用户验证
        Authentication authentication = null;
        // Same authentication as login, but no event is published and no token is registered;
        // password mismatch gets its own USER_PWD_ERROR code, and the lock error carries no retry
        // or duration arguments.
        try {
            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(username, password);
            AuthenticationContext.setContext(authenticationToken);
            authentication = userAuthenticationManager.authenticate(authenticationToken);
        } catch (Exception e) {
            if (e instanceof BadCredentialsException) {
                throw new CustomException(ResultCode.USER_INVALID_ACCOUNT);
            } else if (Objects.equals("user.password.not.match", e.getMessage())) {
                throw new CustomException(ResultCode.USER_PWD_ERROR);
            } else if (Objects.equals("user.password.retry.limit.exceed", e.getMessage())) {
                throw new CustomException(ResultCode.USER_LOCKED);
            } else {
                throw new CustomException(ResultCode.USER_LOGIN_ERROR);
            }
        } finally {
            AuthenticationContext.clear();
        }
        return (LoginUser) authentication.getPrincipal();
    }

    /**
     * mqtt登录验证
     *
     * @param clientId 客户端id
     * @param username 用户名
     * @param password 密码
     * @return 结果
     */
    @Override
    public boolean verifyMqttUser(String clientId, String username, String password) {
        // 用户验证
        try {
            // username格式{clientId}<>{username}
            UsernamePasswordAuthenticationToken authenticationToken = new UsernamePasswordAuthenticationToken(clientId
                    + "<>" + username, password);
            // For example, client "dev01" with user "alice" is authenticated as the principal
            // "dev01<>alice".
            AuthenticationContext.setContext(authenticationToken);
            mqttUserAuthenticationManager.authenticate(authenticationToken);
        } catch (Exception e) {
            // Any authentication failure, whatever its message, yields false instead of an
            // exception.
            if (e instanceof BadCredentialsException) {
                return false;
            } else if (Objects.equals("user.password.not.match", e.getMessage())) {
                return false;
            } else if (Objects.equals("user.password.retry.limit.exceed", e.getMessage())) {
                return false;
            } else {
                return false;
            }
        } finally {
            AuthenticationContext.clear();
        }
        log.info("Account={} passed the first login verification", username);
        return true;
    }

    /**
     * 退出登录
     */
    public void logout(HttpServletRequest request) {
        tokenService.logout(request);
    }

    /**
     * 记录用户访问记录
     */
    private void recordUserLog(String username, String userNickName, String operName, Integer status, String message) {
        // Attaches the current servlet request to the event and publishes it through the Spring
        // application context, fetched statically, so no publisher needs to be injected.
        UserLogEvent userLogEvent = new UserLogEvent();
        userLogEvent.setUsername(username);
        userLogEvent.setUserNickName(userNickName);
        userLogEvent.setOperName(operName);
        userLogEvent.setStatus(status);
        userLogEvent.setMessage(message);
        userLogEvent.setRequest(ServletUtils.getRequest());
        SpringUtil.getApplicationContext().publishEvent(userLogEvent);
    }
}
