/*
 * Runs once per request: TokenApi extracts a token, resolves it to a LoginUser, and when both
 * steps succeed the user becomes the authenticated principal in the thread's SecurityContext. The
 * request always continues down the chain afterwards.
 */
package com.elneza.wp.common.security.core.filter;

import cn.hutool.core.util.StrUtil;

import com.elneza.wp.common.api.auth.TokenApi;
import com.elneza.wp.common.api.model.LoginUser;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Token 认证过滤器
 * <p>
 * 从请求头读取令牌，解析出登录用户后放入 SecurityContext；无令牌或令牌无效时不设置认证，交由后续鉴权处理。
 */
@RequiredArgsConstructor
public class TokenAuthenticationFilter extends OncePerRequestFilter {

    private final TokenApi tokenApi;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String token = tokenApi.getToken(request);
        // A null or blank token skips the user lookup entirely.
        if (StrUtil.isNotBlank(token)) {
            LoginUser loginUser = tokenApi.getLoginUser(token);
            if (Objects.nonNull(loginUser)) {
                // The three-argument constructor marks the token authenticated, with the LoginUser
                // as principal, null credentials and the user's authorities for later permission
                // checks.
                UsernamePasswordAuthenticationToken authentication =
                        new UsernamePasswordAuthenticationToken(loginUser, null, loginUser.getAuthorities());
                // The details record the remote address and session id taken from the request.
                authentication.setDetails(new WebAuthenticationDetailsSource().buildDetails(request));
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        }
        // This sits outside both checks, so a missing token or unknown user never stops the
        // request here.
        filterChain.doFilter(request, response);
    }
}
