/*
 * Extends StringUtil so callers get its checks and splitting under this name, and adds formatting,
 * fixed-length splitting, zero-terminated byte decoding and path cleanup. Note that
 * stringToStringArray returns null on empty input, whereas the inherited splitByLength returns an
 * empty array.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 字符串工具类（StringUtil 的另一个名字，加上通信层用到的方法）
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StrUtils extends StringUtil {

    public static boolean equalsIgnoreCase(CharSequence str1, CharSequence str2) {
        return StrUtil.equalsIgnoreCase(str1, str2);
    }

    /**
     * 字符串是否与给定字符串之一相等
     */
    public static boolean equalsIn(CharSequence str, CharSequence... strs) {
        return StrUtil.equalsAny(str, strs);
    }

    /**
     * 格式化文本, {} 表示占位符
     */
    public static String format(CharSequence template, Object... params) {
        return StrUtil.format(template, params);
    }

    /**
     * 逗号分隔的字符串转为列表
     */
    public static List<String> stringToList(String str) {
        // Delegates to the inherited split, so empty items are dropped, e.g. "a,,b" gives [a, b],
        // and null gives an empty list.
        return split(str, ",");
    }

    /**
     * 字符串按长度切分为数组，最后一段可能较短，如 ("01001A", 2) 得到 [01, 00, 1A]
     *
     * @return 字符串为空时为 null
     */
    public static String[] stringToStringArray(String src, int length) {
        // A non-positive length also returns null instead of splitting.
        if (isEmpty(src) || length <= 0) {
            return null;
        }
        return StrUtil.split(src, length);
    }

    /**
     * 字节数组转字符串，遇到第一个 0 字节截止
     */
    public static String byteToStr(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = 0;
        // Stops at the first zero byte, e.g. the bytes of AB followed by 0 and more bytes decode
        // to "AB"; without a zero byte the whole array is decoded as UTF-8.
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, StandardCharsets.UTF_8);
    }

    /**
     * 整数转两位十六进制大写字符串，如 11 转为 0B
     */
    public static String toTwoHexString(int value) {
        // Masking with 0xFF keeps only the low byte, so -1 gives FF and 256 gives 00.
        return String.format("%02X", value & 0xFF);
    }

    /**
     * 去掉路径末尾的 "." 及其前的分隔符，如 /opt/app/. 转为 /opt/app
     */
    public static String removeLastDot(String path) {
        if (isEmpty(path) || !path.endsWith(".")) {
            return path;
        }
        String result = path.substring(0, path.length() - 1);
        // The length check keeps a root path, so "/." becomes "/" rather than an empty string.
        // File.separator also covers a backslash where that is the separator.
        if (result.length() > 1 && (result.endsWith("/") || result.endsWith(File.separator))) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
