/*
 * Pairs each language's hyphenated code with its underscore form, such as zh-TW with zh_TW, and
 * offers lookups keyed on the hyphenated one.
 */
package com.elneza.wp.common.core.enums;

import com.elneza.wp.common.core.utils.StringUtil;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
  * 语言类型枚举
  */
@Getter
@AllArgsConstructor
public enum LanguageType {
    ZH_CN("zh-CN","zh_CN"),
    ZH_TW("zh-TW","zh_TW"),
    EN("en","en"),
    CS("cs","cs"),
    DE("de","de"),
    ES("es","es"),
    IT("it","it"),
    FR("fr","fr"),
    JA("ja","ja"),
    PL("pl","pl"),
    PT("pt","pt"),
    RU("ru","ru"),
    TH("th","th"),
    TR("tr","tr"),
    KO("ko","ko");
    private final String winpowerLang;
    private final String spsLang;

    /**
      * 转换sps语言
      *
      * @return {@code String}
      */
    public static String toSpsLang(String winpowerLang){
        // The match is exact and case-sensitive: "zh-TW" returns "zh_TW", while "zh-tw", null or
        // any unknown code falls through to an empty string.
        for (LanguageType lang : values()) {
            if (Objects.equals(lang.getWinpowerLang(), winpowerLang)) {
                return lang.getSpsLang();
            }
        }
        return "";
    }
    public static boolean isSupportedLang(String lang) {
        // Input that StringUtil.isBlank rejects returns false before the scan runs.
        if (StringUtil.isBlank(lang)) {
            return false;
        }
        for (LanguageType languageType : values()) {
            // Uses the same exact match as toSpsLang, so "EN" counts as unsupported.
            if (Objects.equals(languageType.getWinpowerLang(), lang)) {
                return true;
            }
        }
        return false;
    }
}
