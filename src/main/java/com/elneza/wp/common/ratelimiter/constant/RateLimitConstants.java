/*
 * Default rate-limit window length in seconds and allowed request count.
 */
package com.elneza.wp.common.ratelimiter.constant;

public interface RateLimitConstants {

    int DEFAULT_SECONDS = 1;

    int DEFAULT_COUNT = 5;

}
