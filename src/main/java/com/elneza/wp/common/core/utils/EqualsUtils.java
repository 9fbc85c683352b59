/*
 * Field-by-field comparison, with several aliases that all reach ReflectUtils.fieldsEquals, and a
 * reflective fill of null fields from another object.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 对象比较工具类，按字段（含父类字段）比较
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class EqualsUtils {

    /**
     * 两个对象是否同类且各字段相等
     */
    public static boolean isEqual(Object obj1, Object obj2) {
        return ReflectUtils.fieldsEquals(obj1, obj2);
    }

    /**
     * 同 {@link #isEqual(Object, Object)}
     */
    public static boolean equals(Object obj1, Object obj2) {
        return isEqual(obj1, obj2);
    }

    /**
     * 同 {@link #isEqual(Object, Object)}
     */
    public static boolean fieldsEqual(Object obj1, Object obj2) {
        return isEqual(obj1, obj2);
    }

    /**
     * 同 {@link #isEqual(Object, Object)}
     */
    public static boolean reflectionEquals(Object obj1, Object obj2) {
        return isEqual(obj1, obj2);
    }

    /**
     * 同 {@link #isEqual(Object, Object)}
     */
    public static boolean beanEquals(Object obj1, Object obj2) {
        return isEqual(obj1, obj2);
    }

    /**
     * 把源对象的字段值复制到目标对象中为 null 的同名字段
     *
     * @param source 源对象
     * @param target 目标对象
     */
    public static void copyNullFields(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        // Walks the target's fields, superclass ones included, and fills only those now null;
        // primitive fields read back boxed, never null, so they stay untouched.
        for (Field field : ReflectUtils.getFields(target.getClass())) {
            if (ReflectUtil.getFieldValue(target, field) != null) {
                continue;
            }
            Field sourceField = ReflectUtil.getField(source.getClass(), field.getName());
            // The source type must be assignable to the target's, e.g. an Integer source fills a
            // Number field but a String source is skipped; a null source value leaves the target
            // null.
            if (sourceField != null && field.getType().isAssignableFrom(sourceField.getType())) {
                ReflectUtil.setFieldValue(target, field, ReflectUtil.getFieldValue(source, sourceField));
            }
        }
    }
}
