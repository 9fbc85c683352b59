package com.elneza.wp.common.log.annotation;

import com.elneza.wp.common.log.enums.BusinessType;
import com.elneza.wp.common.log.enums.OperatorType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * api日志记录
 *
 */
@Target({ ElementType.PARAMETER, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ApiLog {
    /**
     * 名称
     */
    String name() default "";
    /**
     * 模块
     */
    String module() default "";
    /**
     * 功能
     */
    BusinessType businessType() default BusinessType.OTHER;
    /**
     * 操作人类别
     */
    OperatorType operatorType() default OperatorType.MANAGE;
    /**
     * 是否需要持久化操作日志标记
     */
    boolean isSaveLog() default false;
    /**
     * 是否保存请求的参数
     */
    boolean isSaveRequestData() default true;

    /**
     * 是否保存响应的参数
     */
    boolean isSaveResponseData() default true;
    /**
     * 排除指定的请求参数
     */
    String[] excludeParamNames() default {};
}
