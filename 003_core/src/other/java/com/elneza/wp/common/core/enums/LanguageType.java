/*
 * Maps each supported language between the tag Winpower reports, hyphenated like "zh-CN", and the
 * key SPS uses, underscored like "zh_CN". Both static lookups scan all constants in order and
 * match exactly, so case matters.
 */
package com.elneza.wp.common.core.enums;

import com.elneza.wp.common.core.utils.StrUtils;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum LanguageType {
    ZH_CN("zh-CN", "zh_CN"),
    ZH_TW("zh-TW", "zh_TW"),
    EN("en", "en"),
    CS("cs", "cs"),
    DE("de", "de"),
    ES("es", "es"),
    IT("it", "it"),
    FR("fr", "fr"),
    JA("ja", "ja"),
    PL("pl", "pl"),
    PT("pt", "pt"),
    RU("ru", "ru"),
    TH("th", "th"),
    TR("tr", "tr"),
    KO("ko", "ko"),
    ;

    /**
     * 对应 Winpower 返回的语言关键字
     */
    private final String winpowerLang;

    /**
     * SPS 对应 Winpower 的语言关键字
     */
    private final String spsLang;

    /**
     * Returns the SPS key for an exact Winpower tag, so "zh-TW" gives "zh_TW"; a null, unknown or
     * differently cased tag such as "zh-tw" reaches the empty-string return.
     */
    public static String getSpsLang(String winpowerLang) {
        for (LanguageType languageType : values()) {
            if (Objects.equals(languageType.getWinpowerLang(), winpowerLang)) {
                return languageType.spsLang;
            }
        }
        return "";
    }

    public static boolean isWinpowerSupportLang(String lang) {
        // Blank input is rejected before the scan; after that only an exact Winpower tag counts,
        // so "EN" returns false.
        if (StrUtils.isBlank(lang)) {
            return false;
        }
        for (LanguageType languageType : values()) {
            if (Objects.equals(languageType.getWinpowerLang(), lang)) {
                return true;
            }
        }
        return false;
    }
}
