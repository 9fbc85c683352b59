package com.elneza.wp.common.ratelimiter.annotation;

import com.elneza.wp.common.ratelimiter.enums.LimitType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口限流注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Limiter {

    /**
     * 限流的key SPEL表达式 可使用方法参数
     */
    String key() default "";

    /**
     * time 秒内最大允许访问count次
     */
    int time();

    /**
     * time 秒内最大允许访问count次
     */
    int count();

    /**
     * 限流的类型 默认方法限流
     */
    LimitType limitType() default LimitType.DEFAULT;

    /**
     * 提示信息
     */
    String message() default "{rate.limiter.message}";

}
