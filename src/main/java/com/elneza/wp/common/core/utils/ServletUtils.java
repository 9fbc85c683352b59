/*
 * Servlet helpers that find the request bound to the current thread, read its content-language
 * header, and write a JSON body straight to a response. Both writers go through render, which sets
 * status, content type and UTF-8 before writing. The 403 path builds a ResponseResult.unauthorized
 * body in the header's language.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.response.ResponseResult;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 客户端工具类
 */
@Slf4j
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ServletUtils {

    /**
     * 请求头中的语言
     */
    private static final String LANGUAGE_HEADER = "content-language";

    /**
     * Used by respondWith403Error when the request has no content-language header or a blank one.
     */
    private static final String DEFAULT_LANGUAGE = "en_US";

    /**
     * 当前请求
     *
     * @return 不在请求线程中时为 null
     */
    public static HttpServletRequest getRequest() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Outside a servlet request thread, or when the bound attributes are not servlet ones, the
        // result is null.
        if (attributes instanceof ServletRequestAttributes servletRequestAttributes) {
            return servletRequestAttributes.getRequest();
        }
        return null;
    }

    /**
     * 当前请求头 content-language 中的语言，如 zh-CN
     *
     * @return 没有请求或请求头时为 null
     */
    public static String getRequestLanguage() {
        HttpServletRequest request = getRequest();
        // Returns the header exactly as sent, without trimming or normalizing the language tag.
        return request == null ? null : request.getHeader(LANGUAGE_HEADER);
    }

    /**
     * 将字符串作为 JSON 写入响应
     *
     * @param response 响应
     * @param string   待写入的字符串
     */
    public static void renderString(HttpServletResponse response, String string) {
        render(response, HttpStatus.OK, string);
    }

    private static void render(HttpServletResponse response, HttpStatus status, String string) {
        try {
            response.setStatus(status.value());
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            // The encoding must be set before getWriter is first called; otherwise the writer
            // keeps the container's default charset.
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
            response.getWriter().print(string);
            response.getWriter().flush();
        } catch (IOException e) {
            // Write failures are only logged, so callers get no exception and the response may be
            // partly written.
            log.error("render response error", e);
        }
    }

    /**
     * 以 403 状态写入未认证的 JSON 结果，消息按请求头 content-language 的语言翻译
     *
     * @param request  请求
     * @param response 响应
     * @param message  附带的消息
     */
    public static void respondWith403Error(HttpServletRequest request, HttpServletResponse response, String message) {
        // Reads the header from the passed request rather than the thread-bound one, so this works
        // even where getRequest would return null.
        String language = request.getHeader(LANGUAGE_HEADER);
        if (StrUtils.isBlank(language)) {
            language = DEFAULT_LANGUAGE;
        }
        render(response, HttpStatus.FORBIDDEN, JSONUtil.toJsonStr(ResponseResult.unauthorized(message, language)));
    }
}
