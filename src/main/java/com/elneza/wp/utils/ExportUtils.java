/*
 * Turns the fields of a class into localized Excel column headers. translateFieldNames looks up a
 * message for each reflected field name and appends the configured temperature unit to temperature
 * columns. getHeadList wraps each translation in its own list, giving one single-row header per
 * column.
 */
package com.elneza.wp.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.businessService.PreferenceManager;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * @Description Excel导出相关静态工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExportUtils {

    /**
     * One inner list per column, each with exactly one entry, so every column gets a one-row
     * header.
     */
    public static List<List<String>> getHeadList(Class clazz) {
        List<String> fieldNames = translateFieldNames(clazz);
        List<List<String>> heads = new ArrayList<>();
        for (String f : fieldNames) {
            heads.add(Collections.singletonList(f));
        }
        return heads;
    }

    /**
     * Output order follows the order of ReflectUtils.getFieldNames, so headers line up with the
     * fields in that same order.
     */
    public static List<String> translateFieldNames(Class clazz) {
        List<String> fieldNames = ReflectUtils.getFieldNames(clazz);

        List<String> fieldTranslations = new ArrayList<>();
        for (String f : fieldNames) {
            // 字段名称翻译
            String name = MessageUtils.message("column.name." + f);

            // 如果是温度字段，需要根据配置项进行添加，如 "温度(℃)"
            if (f.contains("Temperature")) {
                // For a field named inletTemperature, the result is the text for
                // column.name.inletTemperature plus " (" + unit + ")". The match is
                // case-sensitive, and the PreferenceManager bean is fetched from Spring on each
                // such field.
                name +=  " (" + SpringUtil.getBean(PreferenceManager.class).getTemperatureUnitDisplay() + ")";
            }

            fieldTranslations.add(name);
        }

        return fieldTranslations;
    }

}
