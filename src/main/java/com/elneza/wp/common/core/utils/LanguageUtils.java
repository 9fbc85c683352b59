/*
 * Reads the default language from the SysConfigService bean on every call, so it needs the Spring
 * context to be up.
 */
package com.elneza.wp.common.core.utils;

import cn.hutool.extra.spring.SpringUtil;

import com.elneza.wp.service.SysConfigService;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * 语言工具类
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class LanguageUtils {

    /**
     * 系统设置的默认语言
     */
    public static String getSystemLang() {
        return SpringUtil.getBean(SysConfigService.class).getDefaultLanguage();
    }
}
