/*
 * Normalises a caller-supplied relative path so that it cannot climb out of, or restart from the
 * root of, the directory it is later joined to.
 */
package com.elneza.wp.common.core.utils.file;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 文件路径清理工具类，防止路径穿越
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CleanPathUtils {

    /**
     * 去掉路径中的空段、"." 和 ".." 段以及开头的分隔符，分隔符统一为 "/"，如 ../a/./b.sh 转为 a/b.sh
     *
     * @return 路径为 null 时为 null
     */
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        // Splits on both slash and backslash and drops .. without resolving it against its parent,
        // so x/../y and x\..\y both become x/y, not y.
        for (String part : path.split("[/\\\\]")) {
            if (!part.isEmpty() && !".".equals(part) && !"..".equals(part)) {
                parts.add(part);
            }
        }
        // An input made only of separators and dots, such as /../, yields the empty string.
        return String.join("/", parts);
    }
}
