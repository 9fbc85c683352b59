/*
 * Stores a permission string under one fixed key as a request-scoped attribute of the web request
 * bound to the current thread.
 */
package com.elneza.wp.common.security.core.context;

import java.util.Objects;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 权限上下文：把当前请求校验的权限字符串保存为请求属性
 */
public class PermissionContextHolder {

    private static final String PERMISSION_CONTEXT_ATTRIBUTES = "PERMISSION_CONTEXT";

    public static void setContext(String permission) {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        // RequestContextHolder returns null when no request is bound, as on background threads, so
        // the value is dropped without error.
        if (Objects.nonNull(requestAttributes)) {
            // A later call in the same request overwrites the earlier value.
            requestAttributes.setAttribute(PERMISSION_CONTEXT_ATTRIBUTES, permission, RequestAttributes.SCOPE_REQUEST);
        }
    }
}
