/*
 * Regex helpers over Hutool's ReUtil; matching needs the whole content to fit the pattern.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.ReUtil;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 正则工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class RegexUtils {

    /**
     * 字符串是否完全匹配正则
     */
    public static boolean matches(String regex, CharSequence content) {
        // A null content gives false before the pattern is used.
        return content != null && ReUtil.isMatch(regex, content);
    }

    /**
     * 同 {@link #matches(String, CharSequence)}
     */
    public static boolean isMatch(String regex, CharSequence content) {
        return matches(regex, content);
    }

    /**
     * 第一个匹配中给定分组的内容
     *
     * @return 没有匹配时为 null
     */
    public static String matchOne(String regex, CharSequence content, int groupIndex) {
        // Group 0 is the whole match, so pattern (\d+)-(\d+) on "12-34" with group 2 gives "34".
        return ReUtil.get(regex, content, groupIndex);
    }
}
