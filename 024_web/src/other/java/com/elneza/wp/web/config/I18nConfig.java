/*
 * Registers a LocaleResolver built as I18nLocaleResolver, giving it the configured
 * application.defaultLanguage.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.web.core.I18nLocaleResolver;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Loaded before WebMvcAutoConfiguration so this localeResolver bean already exists when that
 * configuration is processed.
 */
@AutoConfiguration(before = WebMvcAutoConfiguration.class)
public class I18nConfig {

    /**
     * The placeholder has no default, so startup fails when application.defaultLanguage is not
     * set.
     */
    @Value("${application.defaultLanguage}")
    private String defaultLanguage;

    @Bean
    public LocaleResolver localeResolver() {
        return new I18nLocaleResolver(defaultLanguage);
    }

}
