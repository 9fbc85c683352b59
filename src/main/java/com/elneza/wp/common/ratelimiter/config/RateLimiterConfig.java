/*
 * Registers the rate-limiting aspect as a Spring Boot auto-configuration. It binds
 * RateLimiterProperties, with values read from common-limit.yml through the YAML property source
 * factory, and hands the bound settings to the aspect.
 */
package com.elneza.wp.common.ratelimiter.config;

import com.elneza.wp.common.core.factory.YamlPropertySourceFactory;
import com.elneza.wp.common.ratelimiter.aspectj.RateLimiterAspect;
import com.elneza.wp.common.ratelimiter.config.properties.RateLimiterProperties;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.PropertySource;

/**
 * 限流自动配置类
 *
 */
@AutoConfiguration
@EnableConfigurationProperties(RateLimiterProperties.class)
@PropertySource(value = "classpath:common-limit.yml", factory = YamlPropertySourceFactory.class)
public class RateLimiterConfig {

    /**
     * 限流切面
     *
     */
    @Bean
    public RateLimiterAspect rateLimiterAspect(RateLimiterProperties rateLimiterProperties) {
        // The aspect receives the bound properties through its constructor; Spring resolves this
        // parameter from the bean registered by @EnableConfigurationProperties.
        return new RateLimiterAspect(rateLimiterProperties);
    }

}
