package com.elneza.wp.common.core.utils.sql;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * SQL 标识符工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DelimiterUtils {

    /**
     * 列名只保留字母、数字、下划线和点，防止 SQL 注入，如 "name;drop" 转为 "namedrop"
     *
     * @return 列名为 null 时为 null
     */
    public static String sanitizeColumn(String column) {
        if (column == null) {
            return null;
        }
        return column.replaceAll("[^A-Za-z0-9_.]", "");
    }
}
