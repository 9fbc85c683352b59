/*
 * Hands out unique long IDs from one shared Hutool Snowflake generator, built once with worker ID
 * 1 and datacenter ID 1.
 */
package com.elneza.wp.common.core.utils.uuid;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * Illustrate Id工具类
 *
 */
public class IdUtils {
    /**
     * 雪花算法ID生成器
     */
    private static final Snowflake snowflake = IdUtil.getSnowflake(1, 1);

    /**
     * 获取下一个雪花算法ID
     */
    public static long nextSnowflakeId() {
        return snowflake.nextId();
    }

}
