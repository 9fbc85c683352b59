/*
 * Strips HTML tags from request data when the xss.enabled property is true. doFilter decides per
 * request whether to pass the request through unchanged or wrapped. The check compares the servlet
 * path against the Ant patterns in xss.excludeUrls. The wrapper cleans each parameter value and
 * trims it. For a JSON request, it reads the whole body, cleans it and serves the result from
 * memory.
 */
package com.elneza.wp.web.filter;

import cn.hutool.core.io.IoUtil;
import cn.hutool.http.HtmlUtil;

import com.elneza.wp.web.config.properties.XssProperties;

import jakarta.annotation.Resource;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.MediaType;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

/**
 * 防止XSS攻击的过滤器: when xss.enabled is true, html tags are removed from the request parameters
 * and from a JSON body, except for the URLs listed in xss.excludeUrls.
 */
public class XssFilter implements Filter {

    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    @Resource
    private XssProperties xssProperties;

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;
        // A null or false enabled flag turns cleaning off, so only an explicit true enables it.
        if (!Boolean.TRUE.equals(xssProperties.getEnabled()) || isExcluded(req)) {
            chain.doFilter(request, response);
            return;
        }
        chain.doFilter(new XssHttpServletRequestWrapper(req), response);
    }

    private boolean isExcluded(HttpServletRequest request) {
        // Only the servlet path is matched, so the context path and the query string play no part.
        String url = request.getServletPath();
        for (String pattern : xssProperties.getExcludeUrls()) {
            if (PATH_MATCHER.match(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request whose parameters and JSON body come back without html tags.
     */
    static class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {

        XssHttpServletRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        @Override
        public String getParameter(String name) {
            String value = super.getParameter(name);
            // The value is cleaned and then trimmed, so "<b>x</b> " becomes "x", and a missing
            // parameter stays null.
            return value == null ? null : HtmlUtil.cleanHtmlTag(value).trim();
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            if (values == null) {
                return null;
            }
            // A new array is filled, so the array returned by the wrapped request is never
            // changed.
            String[] escaped = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                escaped[i] = HtmlUtil.cleanHtmlTag(values[i]).trim();
            }
            return escaped;
        }

        @Override
        public ServletInputStream getInputStream() throws IOException {
            String contentType = getHeader("Content-Type");
            // The match is a case-insensitive prefix, so "application/json;charset=UTF-8" is
            // cleaned too, while a missing header or a form body is passed through untouched.
            if (!StringUtils.startsWithIgnoreCase(contentType, MediaType.APPLICATION_JSON_VALUE)) {
                return super.getInputStream();
            }
            // The whole body is read into memory as UTF-8 text before the tags are removed.
            String json = IoUtil.read(super.getInputStream(), StandardCharsets.UTF_8);
            if (!StringUtils.hasText(json)) {
                return super.getInputStream();
            }
            final ByteArrayInputStream bis = new ByteArrayInputStream(
                    HtmlUtil.cleanHtmlTag(json).trim().getBytes(StandardCharsets.UTF_8));
            return new ServletInputStream() {
                @Override
                public boolean isFinished() {
                    // The body is held in memory, so it is finished once no bytes remain and it is
                    // always ready to read.
                    return bis.available() == 0;
                }

                @Override
                public boolean isReady() {
                    return true;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                }

                @Override
                public int read() {
                    // At the end of the cleaned bytes this returns -1, which callers take as end
                    // of stream.
                    return bis.read();
                }
            };
        }
    }
}
