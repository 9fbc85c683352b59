/*
 * Builds the one MyBatis-Plus interceptor chain: a data permission filter driven by
 * PlusDataPermissionHandler, a table renamer that reads a per-thread suffix from ShardingContext,
 * and paging.
 */
package com.elneza.wp.mybatis.config;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DataPermissionInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.DynamicTableNameInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.elneza.wp.mybatis.handler.PlusDataPermissionHandler;
import com.elneza.wp.mybatis.sharding.context.ShardingContext;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * MyBatis-Plus set-up: mapper scan, data permission, the month tables of T_HISTORY_DATA chosen
 * by ShardingContext, and paging.
 */
@Configuration
@MapperScan("com.elneza.wp.mapper")
public class MybatisPlusConfig {

    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Added first, so the permission handler sees table names before any suffix is appended.
        interceptor.addInnerInterceptor(new DataPermissionInterceptor(new PlusDataPermissionHandler()));
        DynamicTableNameInnerInterceptor dynamicTableName = new DynamicTableNameInnerInterceptor();
        dynamicTableName.setTableNameHandler((sql, tableName) -> {
            String suffix = ShardingContext.getData();
            // Only T_HISTORY_DATA, matched in any case, is renamed, and only when this thread
            // holds a non-blank suffix: with suffix S it becomes T_HISTORY_DATA_S. Other tables
            // keep their name.
            return "T_HISTORY_DATA".equalsIgnoreCase(tableName) && StrUtil.isNotBlank(suffix) ? tableName + "_" + suffix : tableName;
        });
        interceptor.addInnerInterceptor(dynamicTableName);
        // Paging comes last so its count and limit apply to the already rewritten SQL.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }
}
