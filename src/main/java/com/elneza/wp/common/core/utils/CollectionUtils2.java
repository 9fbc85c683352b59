/*
 * Alias layer over CollectionUtils: each method forwards its arguments unchanged, so behaviour,
 * null handling included, is decided there.
 */
package com.elneza.wp.common.core.utils;

import java.util.Collection;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 集合工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CollectionUtils2 {

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return CollectionUtils.isNotEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return CollectionUtils.isEmpty(map);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return CollectionUtils.isNotEmpty(map);
    }

    public static <T> boolean isEmpty(T[] array) {
        return CollectionUtils.isEmpty(array);
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return CollectionUtils.isNotEmpty(array);
    }

    /**
     * 值是否与给定值之一相等
     */
    public static boolean equalsAny(Object value, Object... values) {
        // True when value equals any element, e.g. equalsAny(2, 1, 2, 3) is true and
        // equalsAny(null, 1) is false.
        return CollectionUtils.containsAny(value, values);
    }

    /**
     * 同 {@link #equalsAny(Object, Object...)}
     */
    public static boolean contains(Object value, Object... values) {
        return CollectionUtils.containsAny(value, values);
    }

    /**
     * 计算 HashMap 存放给定个数元素时的初始容量
     */
    public static int calcCapacity(int expectedSize) {
        // Adds one slot over the load-factor ratio, e.g. 3 expected elements give (int)(3 / 0.75f)
        // + 1 = 5.
        return CollectionUtils.capacity(expectedSize);
    }
}
