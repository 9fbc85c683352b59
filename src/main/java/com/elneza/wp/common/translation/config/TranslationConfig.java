/*
 * At startup, registers every Translator bean that carries @TranslationType under that
 * annotation's type string in TranslationMapperHolder. It then adds
 * TranslationBeanSerializerModifier to the shared Jackson ObjectMapper, so serialisation can use
 * those translators.
 */
package com.elneza.wp.common.translation.config;

import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;
import com.elneza.wp.common.translation.core.handler.TranslationBeanSerializerModifier;
import com.elneza.wp.common.translation.core.handler.TranslationMapperHolder;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.AutoConfiguration;

/**
 * translation config.
 */
@Slf4j
@AutoConfiguration
@AllArgsConstructor
public class TranslationConfig {

  private final List<Translator<?>> translators;
  private final ObjectMapper objectMapper;

  /**
   * Translation initialization.
   */
  @PostConstruct
  public void init() {
    // Two translators with the same type string collide here, and the one processed later replaces
    // the earlier one.
    Map<String, Translator<?>> map = new HashMap<>(translators.size());
    translators.forEach(translator -> {
      if (translator.getClass().isAnnotationPresent(TranslationType.class)) {
        // 存在@TranslationType注解，则说明启用自动装配，需要放入上下文以供找到
        map.put(translator.getClass().getAnnotation(TranslationType.class).type(), translator);
      } else {
        // Translators without the annotation are only logged and never become reachable by type.
        log.warn("{} 翻译实现类未标注 TranslationType 注解!", translator.getClass().getName());
      }
    });
    // Entries are added to the shared holder without clearing it first.
    TranslationMapperHolder.TRANSLATION_MAPPER.putAll(map);
    // Replaces the mapper's serializer factory with a copy that includes the modifier, so this
    // affects every serialisation done with this ObjectMapper.
    objectMapper.setSerializerFactory(
        objectMapper.getSerializerFactory()
            .withSerializerModifier(new TranslationBeanSerializerModifier()));
  }
}
