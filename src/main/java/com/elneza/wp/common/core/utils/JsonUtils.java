/*
 * Wraps one shared Jackson ObjectMapper for writing and reading JSON, turning Jackson's checked
 * errors into IllegalArgumentException, plus two path lookups over Hutool JSONObject trees. Blank
 * text gives null or an empty list before Jackson is called.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * JSON 工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class JsonUtils {

    /**
     * findAndAddModules registers modules found on the classpath, such as java.time support;
     * unknown JSON properties are ignored, beans with no properties serialize as {}, and dates are
     * written as text, not numbers.
     */
    private static final ObjectMapper OBJECT_MAPPER = JsonMapper.builder()
            .findAndAddModules()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
            .build();

    /**
     * 对象转 JSON 字符串
     */
    public static String objectToJsonString(Object object) {
        try {
            return OBJECT_MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JSON 字符串转对象
     *
     * @return 字符串为空时为 null
     */
    public static <T> T parseJsonObject(String text, Class<T> clazz) {
        if (StrUtils.isBlank(text)) {
            return null;
        }
        try {
            return OBJECT_MAPPER.readValue(text, clazz);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JSON 数组字符串转列表
     *
     * @return 字符串为空时为空列表
     */
    public static <T> List<T> parseJsonArray(String text, Class<T> clazz) {
        if (StrUtils.isBlank(text)) {
            return new ArrayList<>();
        }
        try {
            // The collection type carries the element class, which plain List.class would lose,
            // leaving elements as maps.
            return OBJECT_MAPPER.readValue(text, OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * JSON 字符串转树
     */
    public static JsonNode parseNode(String text) {
        try {
            // Unlike the parse methods, blank text is not checked here and goes to Jackson as it
            // is.
            return OBJECT_MAPPER.readTree(text);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 按路径取字符串，如 identification.uuid
     *
     * @return 没有时为 null
     */
    public static String getString(JSONObject root, String path) {
        if (root == null) {
            return null;
        }
        // getByPath walks dotted keys, e.g. identification.uuid reads uuid inside identification;
        // a missing step gives null.
        return root.getByPath(path, String.class);
    }

    /**
     * 按路径取数组，再取数组中给定位置元素的字段，如 (root, "certificates.members", 0, "server")
     *
     * @return 没有时为 null
     */
    public static String getStringFromArrayPath(JSONObject root, String arrayPath, int index, String key) {
        if (root == null) {
            return null;
        }
        Object array = root.getByPath(arrayPath);
        // Returns null when the path does not reach an array or the index lies outside 0..size-1,
        // so no index exception escapes.
        if (!(array instanceof JSONArray jsonArray) || index < 0 || index >= jsonArray.size()) {
            return null;
        }
        JSONObject item = jsonArray.getJSONObject(index);
        // A null element gives null rather than a NullPointerException.
        return item == null ? null : item.getStr(key);
    }
}
