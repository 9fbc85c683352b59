/*
 * Sends each request either to "/" by a server-side forward or on down the filter chain, based on
 * the configured ignore URLs and the current authentication. isPatternEntry splits the ignore
 * entries in two. A request matching an entry of the first kind is forwarded, and one matching the
 * second kind passes through. The pattern check runs first, so a request matching entries of both
 * kinds is forwarded.
 */
package com.elneza.wp.common.security.core.filter;

import com.elneza.wp.common.core.utils.ListUtil;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.security.config.properties.IgnoreProperties;

import jakarta.servlet.FilterChain;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Web 资源防护
 * 1.URL 请求处理
 */
@Component
@RequiredArgsConstructor
public class WebServiceSecurityFilter extends OncePerRequestFilter
{

    /**
     * Supplies the ignore URL list that both matchers read on every request; each entry must be
     * non-null, since isPatternEntry calls methods on it.
     */
    private final IgnoreProperties ignoreProperties;

    @Override
    protected void doFilterInternal(HttpServletRequest request,
                                    HttpServletResponse response,
                                    FilterChain filterChain)
        throws ServletException, IOException
    {
        String reqUrl = request.getRequestURI();

        // Example: the entry "/login" has no dot and no excluded prefix, so a request matching it
        // is forwarded to "/" and never reaches the rest of the chain.
        if (matchesPatternUrl(reqUrl))
        {
            forwardToRoot(request, response);
            return;
        }
        if (matchesLiteralUrl(reqUrl))
        {
            filterChain.doFilter(request, response);
            return;
        }
        SecurityContext context = SecurityContextHolder.getContext();
        // Example: a logged-in, non-anonymous user asking for "/dashboard" is forwarded, while
        // "/api/users", "/actuator/health" or "/app.js" fall through to the chain.
        if (Objects.nonNull(context) && context.getAuthentication() != null && context.getAuthentication().isAuthenticated()
                && !(context.getAuthentication() instanceof AnonymousAuthenticationToken) && !reqUrl.startsWith("/api") &&
                !reqUrl.startsWith("/actuator") && !reqUrl.contains(".")
                && reqUrl.matches("/(.*)")) //当路由为 / + 任意字符
        {
            forwardToRoot(request, response);
            return;
        }
        filterChain.doFilter(request, response);
    }

    private boolean matchesLiteralUrl(String url)
    {
        return ListUtil.anyMatch(ignoreProperties.getUrls(), item -> !isPatternEntry(item) && StringUtil.isMatch(item, url));
    }

    private boolean matchesPatternUrl(String url)
    {
        return ListUtil.anyMatch(ignoreProperties.getUrls(), item -> isPatternEntry(item) && StringUtil.isMatch(item, url));
    }

    private boolean isPatternEntry(String item)
    {
        return !item.contains(".") && !item.contains("api-docs")
                && !item.startsWith("/swagger-ui")
                && !item.startsWith("/nextdoc")
                && !item.startsWith("/h2-console")
                && !item.startsWith("/actuator");
    }

    private void forwardToRoot(HttpServletRequest request,
                               HttpServletResponse response)
        throws ServletException, IOException
    {
        RequestDispatcher dispatcher = request.getRequestDispatcher("/");
        // When no dispatcher is returned, neither the forward nor the chain runs, and the response
        // is left as it is.
        if (Objects.nonNull(dispatcher))
        {
            dispatcher.forward(request, response);
        }
    }
}
