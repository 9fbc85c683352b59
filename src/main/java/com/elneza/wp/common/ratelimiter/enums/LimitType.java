package com.elneza.wp.common.ratelimiter.enums;

/**
 * 限制类型
 */
public enum LimitType {
    /**
     * 默认策略全局限流
     */
    DEFAULT,

    /**
     * 根据请求者IP进行限流
     */
    IP
}
