package com.elneza.wp.common.ratelimiter.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 限流配置, bound from common-limit.yml.
 */
@Data
@ConfigurationProperties(prefix = "rate-limiter")
public class RateLimiterProperties {

    /**
     * Most token buckets kept at once.
     */
    private long maximumSize = 10000;
}
