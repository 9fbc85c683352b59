/*
 * Formats a millisecond timestamp key as time text for the translation type
 * "million_seconds_to_time", ignoring the second argument.
 */
package com.elneza.wp.common.translation.core.impl;

import com.elneza.wp.common.core.utils.DateTimeUtils;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;

import java.util.Objects;

import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 毫秒时间戳转时间.
 *
 */

@Service
@NoArgsConstructor
@TranslationType(type = "million_seconds_to_time")
public class MillionTimekeyToTimeTranslationImpl implements Translator {

  /**
   * 毫秒时间戳转时间.
   *
   * @param key   时间戳
   * @param other 无作用
   * @return String
   */
  @Override
  public String translate(Object key, String other) {
    if (Objects.isNull(key)) {
      // A null key yields an empty string rather than null.
      return "";
    }
    // The cast needs a boxed Long, so an Integer or String key throws ClassCastException.
    return DateTimeUtils.formatTime((long) key);
  }
}
