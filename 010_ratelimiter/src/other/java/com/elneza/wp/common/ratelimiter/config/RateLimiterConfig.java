/*
 * Spring Boot auto-configuration that exposes one RateLimiterAspect bean so its around advice
 * applies to Limiter-annotated methods.
 */
package com.elneza.wp.common.ratelimiter.config;

import com.elneza.wp.common.ratelimiter.aspectj.RateLimiterAspect;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * 註冊 限流切面
 */
@AutoConfiguration
public class RateLimiterConfig {

    @Bean
    public RateLimiterAspect rateLimiterAspect() {
        return new RateLimiterAspect();
    }

}
