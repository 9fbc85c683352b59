/*
 * Registers the XSS filter for every URL and binds the xss.* settings into XssProperties.
 */
package com.elneza.wp.web.config;

import com.elneza.wp.web.config.properties.XssProperties;
import com.elneza.wp.web.filter.XssFilter;

import jakarta.servlet.DispatcherType;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistration;
import org.springframework.context.annotation.Bean;

/**
 * Filter configuration.
 */
@AutoConfiguration
@EnableConfigurationProperties({XssProperties.class})
public class FilterConfig {

    /**
     * Create an XssFilter and register it declaratively.
     */
    @Bean
    @FilterRegistration(name = "xssFilter", urlPatterns = "/*", order = Integer.MIN_VALUE + 1, dispatcherTypes = {DispatcherType.REQUEST})
    public XssFilter xssFilter() {
        // Integer.MIN_VALUE + 1 puts this filter ahead of nearly every other filter, and only
        // REQUEST dispatches run it, so forwards, includes and error dispatches skip it.
        return new XssFilter();
    }

}
