/*
 * Holds the default language injected from application.language.default and maps it to a locale:
 * simplified Chinese for exactly "zh-CN", otherwise US English.
 */
package com.elneza.wp.web.core;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class I18nUtils {

    @Value("${application.language.default}")
    private String defaultLanguage;

    private Locale getDefaultLocale() {
        if ("zh-CN".equals(defaultLanguage)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.US;
    }

}
