package com.elneza.wp.mybatis.sharding.context;

/**
 * The table suffix (yyyyMM) the next statements of this thread use for a split table.
 */
public class ShardingContext {

    private static final ThreadLocal<String> DATA = new ThreadLocal<>();

    public static void setData(String suffix) {
        DATA.set(suffix);
    }

    public static String getData() {
        return DATA.get();
    }

    public static void clear() {
        DATA.remove();
    }
}
