/*
 * Binds the settings under the application prefix (brand, name, version, supported languages and
 * default language) into a Spring bean, and maps a language tag to the name used for a
 * localization file.
 */
package com.elneza.wp.common.core.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 程序注解配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "application")
public class ApplicationConfig {
    /**
     * 品牌名称
     */
    private String brand;

    /**
     * 产品名称
     */
    private String name;

    /**
     * 版本
     */
    private String version;
    /**
     * 默认支持的语言
     */
    private String[] supportLanguages;

    /**
     * 产品默认语言
     */
    private String defaultLanguage;

    /**
     * 获取具体国际化文件的名称
     *
     * @param defaultLang 默认语言
     * @return 国际化文件的名称
     */
    public String getApplicationDefaultLang(String defaultLang) {

        // Only two tags are translated: zh-CN gives zh_CN and en gives en_US. Any other value,
        // including null, is returned unchanged.
        if ("zh-CN".equals(defaultLang)) {
            return "zh_CN";
        } else if ("en".equals(defaultLang)) {
            return "en_US";
        } else {
            return defaultLang;
        }
    }

}
