/*
 * Runs a supplier with the data permission interceptor switched off for the current thread.
 */
package com.elneza.wp.mybatis.helper;

import com.baomidou.mybatisplus.core.plugins.IgnoreStrategy;
import com.baomidou.mybatisplus.core.plugins.InterceptorIgnoreHelper;

import java.util.function.Supplier;

/**
 * 数据权限助手: runs a query without the data permission filter.
 */
public class DataPermissionHelper {

    public static <T> T ignore(Supplier<T> handle) {
        InterceptorIgnoreHelper.handle(IgnoreStrategy.builder().dataPermission(true).build());
        try {
            return handle.get();
        } finally {
            // Runs even when the supplier throws, so later queries on this thread are filtered
            // again.
            InterceptorIgnoreHelper.clearIgnoreStrategy();
        }
    }
}
