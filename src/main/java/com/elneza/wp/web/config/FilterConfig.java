/*
 * Registers XssFilter for every URL and binds XssProperties. The filter runs only on original
 * requests, not on forwards or error dispatches, and its order of Integer.MIN_VALUE + 1 puts it
 * ahead of nearly every other filter.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.web.filter.XssFilter;
import com.elneza.wp.web.config.properties.XssProperties;

import jakarta.servlet.DispatcherType;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistration;
import org.springframework.context.annotation.Bean;

/**
 * Xss过滤器注册配置
 */
@EnableConfigurationProperties(XssProperties.class)
@AutoConfiguration
public class FilterConfig {

    @Bean
    @FilterRegistration(name = "xssFilter", urlPatterns = "/*", order = Integer.MIN_VALUE + 1, dispatcherTypes = DispatcherType.REQUEST)
    public XssFilter xssFilter() {
        return new XssFilter();
    }

}
