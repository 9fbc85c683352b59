/*
 * Answers a request refused for lack of permission. It logs the URI and the current user id, then
 * writes an unauthorized ResponseResult as JSON whose message is the exception message followed by
 * the URI in parentheses.
 */
package com.elneza.wp.common.security.core.handler;

import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.api.security.context.LoginUserHolder;
import com.elneza.wp.common.core.response.ResponseResult;
import com.elneza.wp.common.core.utils.StrUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandler;

/**
 * @description: 用户访问没有权限的资源时触发，将结果封装为 JSON 返回
 **/
@Slf4j
public class AccessDeniedHandlerImpl implements AccessDeniedHandler {

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, AccessDeniedException e) throws IOException {
        log.warn("[commence][访问 URL({}) 时，用户({}) 权限不够]", request.getRequestURI(), LoginUserHolder.getUserId(), e);
        // The content-language header picks the language of the message, and a missing or blank
        // header falls back to en_US.
        String language = request.getHeader("content-language");
        if (StrUtils.isBlank(language)) {
            language = "en_US";
        }
        // Headers, encoding and content type are all set before getWriter is called, because the
        // writer's charset is fixed when it is obtained.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Cache-Control", "no-cache");
        response.setCharacterEncoding("UTF-8");
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.getWriter()
                .println(JSONUtil
                        .parse(
                                ResponseResult.unauthorized(e.getMessage() + "(" + request.getRequestURI() + ")",language)
                        )
                );
        // Flushing commits the response, so the JSON is sent at once.
        response.getWriter().flush();
    }
}
