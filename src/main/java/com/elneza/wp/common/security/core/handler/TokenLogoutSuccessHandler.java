/*
 * After a logout, looks up the login user from the request's token and, if one is found, removes
 * its token record. It then renders a JSON success response with a logout message whether or not a
 * user was found.
 */
package com.elneza.wp.common.security.core.handler;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.model.LoginUser;
import com.elneza.wp.common.api.auth.TokenApi;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.ServletUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

@AllArgsConstructor
public class TokenLogoutSuccessHandler implements LogoutSuccessHandler {

    /**
     * Turns the request's token into a login user and removes token records by token id.
     */
    private final TokenApi tokenApi;

    @Override
    public void onLogoutSuccess(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
        // 根据请求获取登录用户
        LoginUser loginUser = tokenApi.getLoginUser(tokenApi.getToken(request));
        // 删除用户缓存记录
        if (Objects.nonNull(loginUser)) {
            // The record is removed by the user's token id, not by the raw request token.
            tokenApi.removeToken(loginUser.getTokenId());

        }
        // 返回 success
        ServletUtils.renderString(response, JSONUtil.toJsonStr(ResponseResult.successWithData("退出成功")));
    }
}
