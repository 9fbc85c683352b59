/*
 * Forwards page requests from users who are signed in and not anonymous to the root path "/", so
 * the front end serves them; API, actuator and file requests go on down the filter chain. It reads
 * the authentication already held in SecurityContextHolder, so it must run after the filters that
 * fill it in.
 */
package com.elneza.wp.common.security.core.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 已认证的请求中，不以 /api、/actuator 开头且不含 "." 的路径（非文件访问）转发到前端根路径 "/"
 */
@Component
public class WebServiceSecurityFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal( HttpServletRequest request,
                                     HttpServletResponse response,
                                     FilterChain filterChain) throws ServletException, IOException {

        String path = request.getRequestURI();
        SecurityContext context = SecurityContextHolder.getContext();
        if (Objects.nonNull(context)) {
            Authentication user = context.getAuthentication();
            // Anonymous tokens report themselves as authenticated, so they are excluded here;
            // without this check every anonymous visitor would also be forwarded.
            if (user != null && user.isAuthenticated() && !(user instanceof AnonymousAuthenticationToken)) {
                // Example: "/users/list" is forwarded to "/"; "/api/users", "/actuator/health" and
                // "/app.js" go on down the chain.
                if (!path.startsWith("/api") && !path.startsWith("/actuator") && !path.contains(".") &&
                        path.matches("/(.*)")) {
                    RequestDispatcher dispatcher = request.getRequestDispatcher("/");
                    if (Objects.nonNull(dispatcher)) {
                        dispatcher.forward(request, response);
                    }
                    // Returning here stops the forwarded request from also passing down the
                    // original chain.
                    return;
                }
            }
        }
        filterChain.doFilter(request, response);

    }
}
