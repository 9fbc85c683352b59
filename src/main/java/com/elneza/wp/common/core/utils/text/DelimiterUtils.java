/*
 * Quotes comma-separated text item by item for an SQL IN list.
 */
package com.elneza.wp.common.core.utils.text;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 文本分隔工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DelimiterUtils {

    /**
     * 逗号分隔的各项加单引号，用于 SQL 的 IN 条件，如 a,b 转为 'a','b'；项中的单引号转义为两个单引号
     *
     * @return 文本为空时为 ''
     */
    public static String wrap(String text) {
        if (text == null || text.isEmpty()) {
            return "''";
        }
        // Limit -1 keeps empty and trailing items and nothing is trimmed, so a,,b, gives
        // 'a','','b','' and a, b gives 'a',' b'.
        return Stream.of(text.split(",", -1))
                .map(item -> "'" + item.replace("'", "''") + "'")
                .collect(Collectors.joining(","));
    }
}
