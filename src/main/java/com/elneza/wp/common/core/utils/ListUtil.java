/*
 * Collection helpers that accept null input: each method first checks for a null or empty
 * collection and then returns a new empty list, set or map, an empty string, false or null instead
 * of failing. Otherwise it runs one stream or loop over the input. Several methods are aliases
 * that forward to map, findFirst or join, so a change to those three also changes the aliases. No
 * method hands back the input collection itself.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 列表工具类，集合为空时返回空的结果
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ListUtil {

    /**
     * 过滤
     */
    public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> predicate) {
        if (CollUtil.isEmpty(collection)) {
            return new ArrayList<>();
        }
        // The predicate sees elements in the collection's iteration order, and the input is not
        // modified.
        return collection.stream().filter(predicate).collect(Collectors.toList());
    }

    /**
     * 第一个满足条件的元素
     *
     * @return 没有时为 null
     */
    public static <T> T findFirst(Collection<T> collection, Predicate<? super T> predicate) {
        if (CollUtil.isEmpty(collection)) {
            return null;
        }
        // The stream stops at the first match, so the predicate is not applied to later elements.
        return collection.stream().filter(predicate).findFirst().orElse(null);
    }

    /**
     * 同 {@link #findFirst(Collection, Predicate)}
     */
    public static <T> T findFirstOrNull(Collection<T> collection, Predicate<? super T> predicate) {
        return findFirst(collection, predicate);
    }

    /**
     * 是否有满足条件的元素
     */
    public static <T> boolean anyMatch(Collection<T> collection, Predicate<? super T> predicate) {
        // Null or empty input gives false without calling the predicate, and the stream stops at
        // the first true.
        return CollUtil.isNotEmpty(collection) && collection.stream().anyMatch(predicate);
    }

    /**
     * 转换每个元素
     */
    public static <T, R> List<R> map(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        if (CollUtil.isEmpty(collection)) {
            return new ArrayList<>();
        }
        // Gives one output per input in the same order, e.g. [1, 2, 3] with x -> x * 2 gives [2,
        // 4, 6].
        return collection.stream().map(mapper).collect(Collectors.toList());
    }

    /**
     * 同 {@link #map(Collection, Function)}
     */
    public static <T, R> List<R> mapToList(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        return map(collection, mapper);
    }

    /**
     * 同 {@link #map(Collection, Function)}
     */
    public static <T, R> List<R> mapList(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        return map(collection, mapper);
    }

    /**
     * 同 {@link #map(Collection, Function)}
     */
    public static <T, R> List<R> toList(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        return map(collection, mapper);
    }

    /**
     * 转换每个元素，以逗号连接
     */
    public static <T> String convert(Collection<T> collection, Function<? super T, String> mapper) {
        return join(collection, mapper);
    }

    /**
     * 转换每个元素，以逗号连接
     */
    public static <T> String join(Collection<T> collection, Function<? super T, String> mapper) {
        if (CollUtil.isEmpty(collection)) {
            return "";
        }
        // Joins with a comma and no spaces, e.g. [a, b] with String::toUpperCase gives "A,B";
        // empty input gives "" rather than null.
        return collection.stream().map(mapper).collect(Collectors.joining(","));
    }

    /**
     * 转换每个元素为字符串
     */
    public static List<String> toStringList(Collection<?> collection) {
        // Each element goes through Hutool's Convert.toStr, which gives null for a null element
        // rather than the text "null".
        return map(collection, Convert::toStr);
    }

    /**
     * 转换每个元素，去重
     */
    public static <T, R> Set<R> toSet(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        if (CollUtil.isEmpty(collection)) {
            return new LinkedHashSet<>();
        }
        // LinkedHashSet keeps the first occurrence of each mapped value in input order, e.g. ["a",
        // "B", "b"] with toLowerCase gives [a, b].
        return collection.stream().map(mapper).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * 转为 Map，键相同时后者覆盖前者
     */
    public static <T, K, V> Map<K, V> toMap(Collection<T> collection, Function<? super T, ? extends K> keyMapper,
                                            Function<? super T, ? extends V> valueMapper) {
        // Plain HashMap, so key order is not kept. Unlike Collectors.toMap, duplicate keys do not
        // throw: a later element replaces an earlier one with the same key, e.g. [(1,a), (1,b)]
        // gives {1=b}.
        Map<K, V> map = new HashMap<>();
        if (CollUtil.isNotEmpty(collection)) {
            for (T item : collection) {
                map.put(keyMapper.apply(item), valueMapper.apply(item));
            }
        }
        return map;
    }

    /**
     * 按键分组，组内保持原顺序
     */
    public static <T, K> Map<K, List<T>> groupBy(Collection<T> collection, Function<? super T, ? extends K> classifier) {
        Map<K, List<T>> map = new LinkedHashMap<>();
        if (CollUtil.isNotEmpty(collection)) {
            for (T item : collection) {
                // computeIfAbsent creates a group's list when its key is first seen, and
                // LinkedHashMap keeps groups in order of first appearance, e.g. [a1, b1, a2]
                // grouped by first letter gives {a=[a1, a2], b=[b1]}.
                map.computeIfAbsent(classifier.apply(item), k -> new ArrayList<>()).add(item);
            }
        }
        return map;
    }

    /**
     * 排序，返回新的列表
     */
    public static <T> List<T> sort(Collection<T> collection, Comparator<? super T> comparator) {
        if (CollUtil.isEmpty(collection)) {
            return new ArrayList<>();
        }
        // Stream sorting is stable, so equal elements keep their input order; the input collection
        // itself is not reordered.
        return collection.stream().sorted(comparator).collect(Collectors.toList());
    }
}
