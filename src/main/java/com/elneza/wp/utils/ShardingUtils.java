/*
 * Tracks monthly history tables named logic name + "_" + yyyyMM in one process-wide in-memory set.
 * tableNameCacheReload fills it from the database table list.
 * shardingTablesCheckAndCreateAndReturn resolves a write's target table and creates it on first
 * use, while getTableNamesInDateRange picks cached tables whose month suffix falls in a range.
 * Each method that reads or writes the set through this class is synchronized on the class. The
 * mapper is fetched from Spring when the class initializes, so the context must be running before
 * first use.
 */
package com.elneza.wp.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.mapper.HistoryRepositoryMapper;
import com.elneza.wp.service.HistoryTableService;

import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ShardingUtils {

    private static final HashSet<String> tableNameCache = new HashSet<>();

    private static HistoryRepositoryMapper historyRepositoryMapper = SpringUtil.getBean(HistoryRepositoryMapper.class);

    /**
     * Logic name T with a date in month MM of year YYYY gives T_YYYYMM. Any date within that month
     * maps to the same table.
     */
    public static synchronized String shardingTablesCheckAndCreateAndReturn(String logicTableName, LocalDateTime date, HistoryTableService shardingService) {
        String actualTableName = dynamicTableName(logicTableName, date);

        if (tableNameCache.contains(actualTableName)) {
            return actualTableName;
        }

        // The name is cached only after createTable returns. If creation throws, nothing is cached
        // and the next call tries again.
        shardingService.createTable(actualTableName);
        tableNameCache.add(actualTableName);

        return actualTableName;
    }

    public static synchronized Set<String> getTableNamesInDateRange(String logicTableName, LocalDateTime startTime, LocalDateTime endTime) {
        Set<String> queryTables = new HashSet<>();

        // A null start or end leaves that side open, using 0 or Integer.MAX_VALUE. Bounds are
        // compared as yyyyMM integers, so whole months are included at both ends.
        int start = Objects.isNull(startTime) ? 0 : Integer.parseInt(DateUtils.localDateTimeToString(startTime, "yyyyMM"));
        int end = Objects.isNull(endTime) ? Integer.MAX_VALUE : Integer.parseInt(DateUtils.localDateTimeToString(endTime, "yyyyMM"));

        for (String tableName : tableNameCache) {
            // Only names containing the upper-cased logic name pass, and the unsuffixed logic
            // table itself is excluded. The match is by substring, so another table containing
            // that text also passes if its suffix is a number in range.
            if (!tableName.contains(logicTableName.toUpperCase()) || tableName.equalsIgnoreCase(logicTableName)) {
                continue;
            }

            String suffix = getTableNameSuffix(tableName);
            if (StringUtils.isNotEmpty(suffix)) {
                try {
                    // A non-numeric suffix throws NumberFormatException, which the catch below
                    // swallows, dropping that name.
                    int suffixValue = Integer.parseInt(suffix);

                    if (suffixValue >= start && suffixValue <= end) {
                        queryTables.add(tableName);
                    }
                } catch (Exception e) {
                    // 当前表名不是分表名，忽略本次循环
                }
            }
        }

        return queryTables;
    }

    /**
     * Returns the text after the last underscore. With no underscore, lastIndexOf gives -1 and the
     * whole name is returned.
     */
    public static String getTableNameSuffix(String tableName) {
        int index = tableName.lastIndexOf("_");
        return tableName.substring(index + 1);
    }

    public static synchronized void tableNameCacheReload() {
        // The list is fetched before clearing, so if the query throws, the previous cache contents
        // stay.
        List<String> tableNameList = getAllTableNameBySchema();
        tableNameCache.clear();
        tableNameCache.addAll(tableNameList);
    }

    public static List<String> getAllTableNameBySchema() {
        return historyRepositoryMapper.getTableNameList();
    }

    /**
     * Returns the live set, not a copy, and access through it is not synchronized.
     */
    public static HashSet<String> cacheTableNames() {
        return tableNameCache;
    }

    private static String dynamicTableName(String tableName, LocalDateTime dateTime) {
        String realTableName = tableName;
        // A null date falls back to the current month.
        if (Objects.isNull(dateTime)) {
            realTableName += ("_" + DateUtils.localDateTimeToString(LocalDateTime.now(), "yyyyMM"));
        } else {
            realTableName += ("_" + DateUtils.localDateTimeToString(dateTime, "yyyyMM"));
        }
        return realTableName;
    }
}
