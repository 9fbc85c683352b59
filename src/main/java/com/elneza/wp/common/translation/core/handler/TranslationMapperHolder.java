/*
 * Shared registry from a type string to a Translator, read by TranslationSerializer on each write.
 */
package com.elneza.wp.common.translation.core.handler;

import com.elneza.wp.common.translation.core.Translator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Translators keyed by their TranslationType type, filled by TranslationConfig.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TranslationMapperHolder {

    /**
     * A ConcurrentHashMap, so lookups may run while translators are being registered.
     */
    public static final Map<String, Translator<?>> TRANSLATION_MAPPER = new ConcurrentHashMap<>();
}
