/*
 * Reflection helpers for comparing two objects field by field and for listing instance fields,
 * inherited ones included.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 反射工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReflectUtils {

    /**
     * 逐个比较两个对象的字段（含父类字段），类不同时不相等
     */
    public static boolean fieldsEquals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null || obj1.getClass() != obj2.getClass()) {
            return false;
        }
        // The false flag leaves transient fields out, and each field value is compared with equals
        // rather than recursively.
        return EqualsBuilder.reflectionEquals(obj1, obj2, false);
    }

    /**
     * 类（含父类）的非静态字段
     */
    public static List<Field> getFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : ReflectUtil.getFields(clazz)) {
            // Static fields are dropped because they belong to the class, not the instance; the
            // remaining order follows ReflectUtil.getFields.
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * 类（含父类）的非静态字段名
     */
    public static List<String> getFieldNames(Class<?> clazz) {
        return ListUtil.map(getFields(clazz), Field::getName);
    }
}
