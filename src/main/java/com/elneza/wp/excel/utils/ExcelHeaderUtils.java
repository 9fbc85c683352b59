/*
 * Builds dynamic head lists from a class by reflection: one single-row column for each instance
 * field. The title is the field's Schema description, or the field name when that is blank or
 * absent.
 */
package com.elneza.wp.excel.utils;

import cn.hutool.core.util.ReflectUtil;

import com.elneza.wp.common.core.utils.StrUtils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Excel 表头处理
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExcelHeaderUtils {

    /**
     * 按导出对象的字段顺序生成表头，表头为字段的 Schema 描述，无描述时为字段名
     *
     * @param clazz 导出对象
     * @return 表头，每列一个
     */
    public static List<List<String>> getHeaders(Class<?> clazz) {
        List<List<String>> headers = new ArrayList<>();
        // Hutool's getFields also returns superclass fields, so inherited fields become columns
        // too.
        for (Field field : ReflectUtil.getFields(clazz)) {
            // Static fields such as constants are skipped, so they get no column.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Schema schema = field.getAnnotation(Schema.class);
            String header = schema != null && StrUtils.isNotBlank(schema.description()) ? schema.description() : field.getName();
            headers.add(List.of(header));
        }
        return headers;
    }
}
