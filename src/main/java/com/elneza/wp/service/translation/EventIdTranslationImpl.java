/*
 * Maps an event ID to its localized description by using the value's text directly as the message
 * key, for the "event_id_to_description" translation type.
 */
package com.elneza.wp.service.translation;

import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = "event_id_to_description")
@RequiredArgsConstructor
public class EventIdTranslationImpl implements Translator {
    @Override
    public Object translate(Object value, String arg) {
        return toDescription(value, arg);
    }
    /**
     * arg is ignored, and a null value throws NullPointerException from toString.
     */
    public String toDescription(Object value, String arg) {
        return MessageUtils.getMessage(value.toString());
    }
}
