/*
 * Binds the properties under the application prefix into brand, name, version and language
 * settings, with Lombok generating the accessors. normalizeLanguage rewrites two hyphen-style
 * language tags into underscore locale form.
 */
package com.elneza.wp.common.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Define general application information configuration entries.
 *
 */
@Configuration
@ConfigurationProperties(prefix = "application")
@Data
public class ApplicationConfig {

    private String brand;
    private String name;
    private String version;
    private String[] supportLanguages;
    private String defaultLanguage;

    /**
     * This language information normalize.
     *
     * @param language specify language.
     * @return language
     */
    public String normalizeLanguage(final String language) {
        // Only exact, case-sensitive matches are rewritten: zh-CN becomes zh_CN and en becomes
        // en_US. Any other value, including null, is returned unchanged, because the literal's
        // equals never throws.
        if ("zh-CN".equals(language)) {
            return "zh_CN";
        }

        if ("en".equals(language)) {
            return "en_US";
        }
        return language;
    }
}
