/*
 * Keeps one Authentication per thread through static methods: set stores it, get returns it or
 * null when unset, and clear removes it.
 */
package com.elneza.wp.common.security.core.context;

import org.springframework.security.core.Authentication;

/**
 * 认证上下文
 * <p>
 * 登录认证期间保存当前线程的认证请求，供用户详情服务读取用户名和原始凭据；调用方在 finally 中清除。
 */
public class AuthenticationContext {

    private static final ThreadLocal<Authentication> CONTEXT_HOLDER = new ThreadLocal<>();

    public static Authentication getContext() {
        return CONTEXT_HOLDER.get();
    }

    public static void setContext(Authentication context) {
        CONTEXT_HOLDER.set(context);
    }

    public static void clear() {
        // remove drops this thread's entry, so a reused pool thread starts empty.
        CONTEXT_HOLDER.remove();
    }
}
