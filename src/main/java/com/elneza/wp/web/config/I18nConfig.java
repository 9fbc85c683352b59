/*
 * Supplies the application's LocaleResolver, an I18nLocaleResolver seeded with the
 * application.defaultLanguage property. The class is ordered before WebMvcAutoConfiguration so
 * that this bean is already defined when Spring MVC's own auto-configuration runs.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.web.core.I18nLocaleResolver;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.LocaleResolver;

/**
 * 国际化配置类。
 * 此配置类负责初始化和配置应用程序的国际化（i18n）相关的 Bean，
 * 以确保应用程序能够根据用户的请求或偏好应用相应的语言环境。
 */
@AutoConfiguration(before = WebMvcAutoConfiguration.class)
public class I18nConfig {

    /**
     * 默认语言环境的配置值，从应用程序属性中获取。
     */
    @Value("${application.defaultLanguage}")
    private String defaultLanguage;

    /**
     * 创建并返回一个LocaleResolver Bean，用于解析用户的语言环境。
     *
     * @return 返回定制的LocaleResolver实例，该实例根据配置的默认语言环境和用户请求动态选择语言环境。
     */
    @Bean
    public LocaleResolver localeResolver() {
        // The placeholder has no default, so startup fails if the property is missing.
        return new I18nLocaleResolver(defaultLanguage);
    }

}
