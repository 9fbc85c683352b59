/*
 * Translates a semicolon-separated list of message codes into their localized texts, joined again
 * with semicolons, for the "column_to_i18n" type. A null value or an empty split gives an empty
 * string.
 */
package com.elneza.wp.service.translation;

import com.elneza.wp.common.core.utils.CollectionUtils2;
import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.core.utils.StringUtil;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = "column_to_i18n")
@RequiredArgsConstructor
public class I18nTranslationImpl implements Translator {
    @Override
    public Object translate(Object value, String arg) {
        return toI18n(value, arg);
    }
    public String toI18n(Object value, String arg) {
        if (Objects.isNull(value)) {
            return "";
        } else {
            List<String> msgCodeList = StringUtil.split(value.toString(), ";");
            if (CollectionUtils2.isEmpty(msgCodeList)) {
                return "";
            }
            StringBuilder transMsg = new StringBuilder("");
            // For "a;b" this builds message(a);message(b); with a trailing separator.
            msgCodeList.forEach(msgCode -> {
                transMsg.append(MessageUtils.getMessage(msgCode));
                transMsg.append(";");
            });
            // Drops that last semicolon. The empty-list check above ensures at least one was
            // appended, so the index is never negative.
            transMsg.deleteCharAt(transMsg.length() - 1);
            return transMsg.toString();
        }
    }
}
