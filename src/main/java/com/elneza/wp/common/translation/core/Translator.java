package com.elneza.wp.common.translation.core;

/**
 * T is the result type; other is an auxiliary key that implementations may ignore.
 */
public interface Translator<T> {

    /**
     * 翻译
     *
     * @param key   字段值
     * @param other 辅助键
     * @return 映射好的值
     */
    T translate(Object key, String other);
}
