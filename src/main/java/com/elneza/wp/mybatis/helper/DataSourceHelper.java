package com.elneza.wp.mybatis.helper;

import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;

import java.util.function.Supplier;

/**
 * Runs a lookup on the master datasource, outside the data permission filter.
 */
public class DataSourceHelper {

    public static <T> T execute(Supplier<T> handle) {
        DynamicDataSourceContextHolder.push("master");
        try {
            return DataPermissionHelper.ignore(handle);
        } finally {
            DynamicDataSourceContextHolder.poll();
        }
    }
}
