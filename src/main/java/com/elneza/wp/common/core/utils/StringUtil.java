/*
 * String helpers built mostly on Hutool's StrUtil, plus comma-based split and append,
 * camel-to-underscore naming and Ant-style path matching. The protected constructor lets StrUtils
 * extend the class. split and splitByLength return empty results rather than null for null or
 * empty input.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.text.StrSplitter;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.util.AntPathMatcher;

/**
 * 字符串工具类
 */
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class StringUtil {

    /**
     * 默认分隔符
     */
    public static final String SEPARATOR = ",";

    /**
     * One matcher is shared by every isMatch call and uses its default "/" path separator.
     */
    private static final AntPathMatcher MATCHER = new AntPathMatcher();

    public static boolean isEmpty(CharSequence str) {
        return StrUtil.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return StrUtil.isNotEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        return StrUtil.isBlank(str);
    }

    public static boolean isNotBlank(CharSequence str) {
        return StrUtil.isNotBlank(str);
    }

    public static boolean isAllEmpty(CharSequence... strs) {
        return StrUtil.isAllEmpty(strs);
    }

    public static boolean isAllNotBlank(CharSequence... strs) {
        return StrUtil.isAllNotBlank(strs);
    }

    public static boolean equals(CharSequence str1, CharSequence str2) {
        return StrUtil.equals(str1, str2);
    }

    public static boolean notEquals(CharSequence str1, CharSequence str2) {
        return !StrUtil.equals(str1, str2);
    }

    /**
     * 字符串是否与给定字符串之一相等
     */
    public static boolean equalsAny(CharSequence str, CharSequence... strs) {
        return StrUtil.equalsAny(str, strs);
    }

    /**
     * 同 {@link #equalsAny(CharSequence, CharSequence...)}
     */
    public static boolean isOneOf(CharSequence str, CharSequence... strs) {
        return equalsAny(str, strs);
    }

    /**
     * 值是否与给定值之一相等
     */
    public static boolean isAnyOf(Object value, Object... values) {
        return CollectionUtils.containsAny(value, values);
    }

    /**
     * 同 {@link #equalsAny(CharSequence, CharSequence...)}
     */
    public static boolean inArray(CharSequence str, CharSequence[] strs) {
        return equalsAny(str, strs);
    }

    public static boolean contains(CharSequence str, CharSequence searchStr) {
        return StrUtil.contains(str, searchStr);
    }

    /**
     * 字符串是否包含给定字符之一
     *
     * @param str       字符串
     * @param testChars 被查找的字符，如 ",-"
     */
    public static boolean containsAny(CharSequence str, CharSequence testChars) {
        // A null or empty testChars gives false; otherwise each of its characters is searched for
        // separately, e.g. ("a-b", ",-") is true because of the hyphen.
        return StrUtil.isNotEmpty(testChars) && StrUtil.containsAny(str, testChars.toString().toCharArray());
    }

    public static String trim(CharSequence str) {
        return StrUtil.trim(str);
    }

    /**
     * 按逗号切分，去掉空项
     */
    public static List<String> split(String str) {
        return split(str, SEPARATOR);
    }

    /**
     * 按给定分隔字符之一切分，去掉空项，如 split("1-3,5", "-,") 得到 [1, 3, 5]
     *
     * @param str            字符串
     * @param separatorChars 分隔字符
     * @return 切分后的列表，字符串为空时为空列表
     */
    public static List<String> split(String str, String separatorChars) {
        if (isEmpty(str)) {
            return new ArrayList<>();
        }
        // Commons Lang treats each character of separatorChars as a separator and merges adjacent
        // ones, so no empty items appear. Copying into a new ArrayList makes the result resizable,
        // unlike the fixed-size Arrays.asList view.
        return new ArrayList<>(Arrays.asList(org.apache.commons.lang3.StringUtils.split(str, separatorChars)));
    }

    /**
     * 按长度切分，最后一段可能较短
     */
    public static String[] splitByLength(CharSequence str, int len) {
        if (isEmpty(str)) {
            return new String[0];
        }
        // Example: ("abcde", 2) gives [ab, cd, e].
        return StrSplitter.splitByLength(str, len);
    }

    /**
     * 向逗号分隔的字符串追加一项
     */
    public static String append(String str, String item) {
        // Blank means null, empty or whitespace only, so append(" ", "b") gives "b" and
        // append("a", "b") gives "a,b"; the item itself is not checked.
        if (isBlank(str)) {
            return item;
        }
        return str + SEPARATOR + item;
    }

    /**
     * 驼峰转下划线，如 inputVolt1 转为 input_volt1
     */
    public static String toUnderscoreCase(CharSequence str) {
        return StrUtil.toUnderlineCase(str);
    }

    /**
     * 属性名转数据库列名
     */
    public static String toColumnName(CharSequence fieldName) {
        return toUnderscoreCase(fieldName);
    }

    /**
     * 路径是否匹配 Ant 风格的规则，如 /api/v1/** 匹配 /api/v1/user
     */
    public static boolean isMatch(String pattern, String path) {
        if (isEmpty(pattern) || isEmpty(path)) {
            return false;
        }
        return MATCHER.match(pattern, path);
    }
}
