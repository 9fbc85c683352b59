/*
 * Registers a Spring bean, tagged with the MILLION_SECONDS_TO_TIME translation type, that turns a
 * Long timestamp key into a date-time string via DateUtils.
 */
package com.elneza.wp.common.translation.core.impl;

import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.constant.TransConstant;
import com.elneza.wp.common.translation.core.TranslationInterface;

import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = TransConstant.MILLION_SECONDS_TO_TIME)
@RequiredArgsConstructor
public class MillionTimekeyToTimeTranslationImpl implements TranslationInterface<String> {

    @Override
    public String translation(Object key, String other) {
        // A null key yields an empty string.
        if (Objects.isNull(key)) {
            return "";
        }
        // The second argument is ignored; a key that is not a Long, such as an Integer, fails this
        // cast with ClassCastException.
        return DateUtils.timestampToLocalDateTimeString((Long) key);
    }

}
