/*
 * Turns a user log status of 1 or 0 into its localized text for the "user_log_status" type.
 */
package com.elneza.wp.service.translation;

import com.elneza.wp.common.core.utils.MessageUtils;
import com.elneza.wp.common.translation.annotation.TranslationType;
import com.elneza.wp.common.translation.core.Translator;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@TranslationType(type = "user_log_status")
@RequiredArgsConstructor
public class UserLogStatusTranslationImpl implements Translator {

    @Override
    public Object translate(Object value, String arg) {
        return toStatusText(value, arg);
    }

    public String toStatusText(Object value, String arg) {
        // The value is parsed as an integer, so non-numeric text throws NumberFormatException and
        // null throws NullPointerException. Any other number, such as 2, gives an empty string.
        if (Integer.parseInt(value.toString()) == 1) {
            return MessageUtils.getMessage("userLog.status.1");
        }

        if (Integer.parseInt(value.toString()) == 0) {
            return MessageUtils.getMessage("userLog.status.0");
        }

        return "";
    }

}
