/*
 * Stream-style wrappers that mostly forward to ListUtil and keep its empty-input rules, adding an
 * Optional form of findFirst, an unordered toSet and an order-keeping distinct.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.core.collection.CollUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * stream 流工具类，集合为空时返回空的结果
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StreamUtils {

    /**
     * 过滤
     */
    public static <T> List<T> filter(Collection<T> collection, Predicate<? super T> predicate) {
        return ListUtil.filter(collection, predicate);
    }

    /**
     * 第一个满足条件的元素
     */
    public static <T> Optional<T> findFirst(Collection<T> collection, Predicate<? super T> predicate) {
        // Optional.ofNullable turns a missing match into Optional.empty().
        return Optional.ofNullable(ListUtil.findFirst(collection, predicate));
    }

    /**
     * 第一个满足条件的元素
     *
     * @return 没有时为 null
     */
    public static <T> T findFirstValue(Collection<T> collection, Predicate<? super T> predicate) {
        return ListUtil.findFirst(collection, predicate);
    }

    /**
     * 转换每个元素
     */
    public static <T, R> List<R> toList(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        return ListUtil.map(collection, mapper);
    }

    /**
     * 转换每个元素，去重
     */
    public static <T, R> Set<R> toSet(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        if (CollUtil.isEmpty(collection)) {
            return new HashSet<>();
        }
        // Collectors.toSet gives no order guarantee, unlike ListUtil.toSet, which keeps first-seen
        // order.
        return collection.stream().map(mapper).collect(Collectors.toSet());
    }

    /**
     * 排序，返回新的列表
     */
    public static <T> List<T> sorted(Collection<T> collection, Comparator<? super T> comparator) {
        return ListUtil.sort(collection, comparator);
    }

    /**
     * 去重，保持原顺序
     */
    public static <T> List<T> distinct(Collection<T> collection) {
        if (CollUtil.isEmpty(collection)) {
            return new ArrayList<>();
        }
        // Duplicates are found with equals and hashCode, and the first occurrence stays, e.g. [b,
        // a, b] gives [b, a].
        return collection.stream().distinct().collect(Collectors.toList());
    }
}
