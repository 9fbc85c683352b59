/*
 * Converts between beans, maps and JSON text, mostly by handing off to Hutool. copy and mapToBean
 * build a new instance with case-insensitive property matching and conversion errors skipped,
 * while toBean sends text to parseBean and anything else to copy. The field-reading methods walk
 * every field from ReflectUtils.getFields, superclass fields included, and read values
 * reflectively rather than through getters; several methods are plain aliases of these.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.json.JSONConfig;
import cn.hutool.json.JSONUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 对象复制、转换工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class BeanCopyUtil2 {

    /**
     * Shared by copy and mapToBean: property names match ignoring case, and a property whose value
     * cannot be converted is skipped instead of failing the whole copy.
     */
    private static final CopyOptions COPY_OPTIONS = CopyOptions.create().ignoreCase().ignoreError();

    /**
     * 复制对象（或 Map）为给定类的新对象
     *
     * @return 源为 null 时为 null
     */
    public static <T> T copy(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        return BeanUtil.toBean(source, clazz, COPY_OPTIONS);
    }

    /**
     * 对象、Map 或 JSON 字符串转为给定类的对象
     *
     * @return 源为空时为 null
     */
    public static <T> T toBean(Object source, Class<T> clazz) {
        // Any CharSequence, including a StringBuilder, is parsed as JSON, e.g. the text {"id":1}
        // becomes a bean; a Map or bean is copied instead.
        if (source instanceof CharSequence text) {
            return parseBean(text.toString(), clazz);
        }
        return copy(source, clazz);
    }

    /**
     * Map 转为给定类的对象，键不区分大小写
     */
    public static <T> T mapToBean(Map<?, ?> map, Class<T> clazz) {
        if (map == null) {
            return null;
        }
        return BeanUtil.toBean(map, clazz, COPY_OPTIONS);
    }

    /**
     * 复制同名属性
     */
    public static void copyProperties(Object source, Object target) {
        // Unlike copy, this uses Hutool's default options, so names must match case-sensitively
        // and conversion errors are not skipped.
        BeanUtil.copyProperties(source, target);
    }

    /**
     * 复制同名属性，源中为 null 的属性不复制
     */
    public static void copyNonNullProperties(Object source, Object target) {
        // A null source value leaves the target's existing value in place.
        BeanUtil.copyProperties(source, target, CopyOptions.create().ignoreNullValue());
    }

    /**
     * JSON 字符串（对象或数组）转对象
     *
     * @return 字符串为空时为 null
     */
    public static <T> T parseBean(String json, Class<T> clazz) {
        // Whitespace-only text also counts as blank and returns null before parsing.
        if (StrUtils.isBlank(json)) {
            return null;
        }
        return JSONUtil.parse(json, JSONConfig.create().setIgnoreError(true)).toBean(clazz);
    }

    /**
     * JSON 数组字符串转列表
     *
     * @return 字符串为空时为空列表
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StrUtils.isBlank(json)) {
            return new ArrayList<>();
        }
        return JSONUtil.toList(json, clazz);
    }

    /**
     * 对象转 JSON 字符串
     */
    public static String toJsonString(Object object) {
        return JSONUtil.toJsonStr(object);
    }

    /**
     * 列表转为以逗号分隔的字符串
     */
    public static String formatList(Collection<?> list) {
        return ListUtil.join(list, String::valueOf);
    }

    /**
     * 对象各字段（含父类字段）的值
     */
    public static Object[] getFieldValues(Object bean) {
        // Values come in the order ReflectUtils.getFields lists the fields, the same order as the
        // keys of toFieldMap; a null bean throws NullPointerException.
        List<Field> fields = ReflectUtils.getFields(bean.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            values[i] = ReflectUtil.getFieldValue(bean, fields.get(i));
        }
        return values;
    }

    /**
     * 同 {@link #getFieldValues(Object)}
     */
    public static Object[] fieldValues(Object bean) {
        return getFieldValues(bean);
    }

    /**
     * 同 {@link #getFieldValues(Object)}
     */
    public static Object[] hashKey(Object bean) {
        return getFieldValues(bean);
    }

    /**
     * 对象各字段（含父类字段）的名与值
     */
    public static Map<String, Object> toFieldMap(Object bean) {
        // LinkedHashMap keeps the field order; when a subclass field shares a name with a
        // superclass field, the one listed later by getFields wins.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : ReflectUtils.getFields(bean.getClass())) {
            map.put(field.getName(), ReflectUtil.getFieldValue(bean, field));
        }
        return map;
    }

    /**
     * 同 {@link #toFieldMap(Object)}
     */
    public static Map<String, Object> beanToMap(Object bean) {
        return toFieldMap(bean);
    }

    /**
     * 同 {@link #toFieldMap(Object)}
     */
    public static Map<String, Object> describe(Object bean) {
        return toFieldMap(bean);
    }
}
