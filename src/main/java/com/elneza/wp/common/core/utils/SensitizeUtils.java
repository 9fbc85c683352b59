/*
 * Masks personal data for display. sensitize picks a Hutool DesensitizedUtil rule per type, and
 * the JSON type parses the text, walks every object and array, and masks string values whose key
 * is listed in SensitizeJsonColumnEnum. Empty values, a null type, and text that is not JSON or
 * fails to parse come back unchanged.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.DesensitizedUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSON;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.elneza.wp.common.core.enums.SensitizeJsonColumnEnum;
import com.elneza.wp.common.core.enums.SensitizeType;

import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 数据脱敏工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SensitizeUtils {

    /**
     * 按类型脱敏
     *
     * @param type  脱敏类型
     * @param value 原值
     * @return 脱敏后的值，原值为空时原样返回
     */
    public static String sensitize(SensitizeType type, String value) {
        if (StrUtil.isEmpty(value) || type == null) {
            return value;
        }
        return switch (type) {
            case CHINESE_NAME -> DesensitizedUtil.chineseName(value);
            // Keeps the first 3 and last 4 characters and masks the middle with asterisks.
            case ID_CARD -> DesensitizedUtil.idCardNum(value, 3, 4);
            case FIXED_PHONE -> DesensitizedUtil.fixedPhone(value);
            case MOBILE_PHONE -> DesensitizedUtil.mobilePhone(value);
            // Masks the last 8 characters of the address.
            case ADDRESS -> DesensitizedUtil.address(value, 8);
            case EMAIL -> DesensitizedUtil.email(value);
            // The rule is chosen by whether the value contains @: with it the value is masked as
            // an email, without it as a mobile number.
            case EMAIL_OR_PHONE -> value.contains("@") ? DesensitizedUtil.email(value) : DesensitizedUtil.mobilePhone(value);
            case BANK_CARD -> DesensitizedUtil.bankCard(value);
            // Keeps the first two characters and hides the rest, e.g. a six-character value
            // becomes two characters followed by four asterisks.
            case CNAPS_CODE -> StrUtil.hide(value, 2, value.length());
            case JSONCOLUMN -> sensitizeJson(value);
        };
    }

    /**
     * JSON 中 {@link SensitizeJsonColumnEnum} 所列的字段脱敏（含嵌套的对象、数组）
     *
     * @param json JSON 字符串
     * @return 脱敏后的 JSON，不是 JSON 时原样返回
     */
    public static String sensitizeJson(String json) {
        if (!JSONUtil.isTypeJSON(json)) {
            return json;
        }
        try {
            JSON parsed = JSONUtil.parse(json);
            sensitizeNode(parsed);
            // toString serializes the tree that sensitizeNode changed in place.
            return parsed.toString();
        } catch (RuntimeException e) {
            return json;
        }
    }

    private static void sensitizeNode(Object node) {
        if (node instanceof JSONObject object) {
            for (Map.Entry<String, Object> entry : object.entrySet()) {
                // String values are masked according to their key. Any other value, including
                // nested objects and arrays, is walked recursively, while numbers, booleans and
                // nulls are left as they are.
                if (entry.getValue() instanceof String value) {
                    entry.setValue(sensitizeColumn(entry.getKey(), value));
                } else {
                    sensitizeNode(entry.getValue());
                }
            }
        } else if (node instanceof JSONArray array) {
            for (Object item : array) {
                sensitizeNode(item);
            }
        }
    }

    private static String sensitizeColumn(String key, String value) {
        for (SensitizeJsonColumnEnum column : SensitizeJsonColumnEnum.values()) {
            // Keys must match exactly, case included, and the first enum constant with that value
            // decides the rule.
            if (column.getValue().equals(key)) {
                return switch (column) {
                    case PASSWORD, NEW_PASSWORD, OLD_PASSWORD -> DesensitizedUtil.password(value);
                    case PHONE, PHONE_NUMBER -> DesensitizedUtil.mobilePhone(value);
                    case EMAIL -> DesensitizedUtil.email(value);
                };
            }
        }
        // Keys not listed in the enum keep their value unchanged.
        return value;
    }
}
