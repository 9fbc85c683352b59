/*
 * Resolves each request's locale from its "content-language" header, reading a hyphenated tag as
 * language plus optional region. A blank, empty-after-split or malformed header falls back to a
 * default chosen from the configured language string.
 */
package com.elneza.wp.web.core;

import com.elneza.wp.common.core.utils.StrUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.IllformedLocaleException;
import java.util.Locale;

import lombok.AllArgsConstructor;

import org.springframework.web.servlet.LocaleResolver;

@AllArgsConstructor
public class I18nLocaleResolver implements LocaleResolver {

    private String defaultLanguage;

    @Override
    public Locale resolveLocale(HttpServletRequest httpServletRequest) {
        String language = httpServletRequest.getHeader("content-language");
        Locale locale = getDefaultLocale();
        if (StrUtils.isNotBlank(language)) {
            String[] split = language.split("-");
            try {
                // For "en-US" this yields en_US; any third part is ignored, and for "zh-Hant-TW"
                // the region "Hant" is rejected, so the default is used.
                if (split.length>1) {
                    locale = new Locale.Builder().setLanguage(split[0]).setRegion(split[1]).build();
                } else if (split.length==1) {
                    locale = new Locale.Builder().setLanguage(split[0]).build();
                }
            } catch (IllformedLocaleException e) {
                locale = getDefaultLocale();
            }
        }
        return locale;
    }

    @Override
    public void setLocale(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Locale locale) {
        // The locale is taken from the request header on each call; nothing is stored.
    }

    /**
     * Only the exact string "zh-CN" selects simplified Chinese; any other value, including null,
     * gives English.
     */
    private Locale getDefaultLocale() {
        if ("zh-CN".equals(defaultLanguage)) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        return Locale.ENGLISH;
    }

}
