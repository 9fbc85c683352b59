/*
 * Null-tolerant emptiness checks for collections, maps and arrays that hand off to Hutool, plus a
 * membership test over varargs and a HashMap sizing helper.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.ObjectUtil;

import java.util.Collection;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 集合工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return CollUtil.isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return CollUtil.isNotEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return MapUtil.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return MapUtil.isNotEmpty(map);
    }

    public static <T> boolean isEmpty(T[] array) {
        return ArrayUtil.isEmpty(array);
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return ArrayUtil.isNotEmpty(array);
    }

    /**
     * 值是否与给定值之一相等
     */
    public static boolean containsAny(Object value, Object... values) {
        // values is null only when the caller passes a bare null array, and then nothing matches,
        // not even a null value.
        if (values == null) {
            return false;
        }
        for (Object item : values) {
            // ObjectUtil.equal treats two nulls as equal, so a null value matches a null item.
            if (ObjectUtil.equal(value, item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算 HashMap 存放给定个数元素时的初始容量
     */
    public static int capacity(int expectedSize) {
        // Sizes the map for the 0.75 load factor so it does not resize, e.g. 12 gives (int)(12 /
        // 0.75f) + 1 = 17.
        return (int) (expectedSize / 0.75f) + 1;
    }
}
