/*
 * Bundles Jackson settings so any field carrying it is serialized by SensitizeJsonSerializer;
 * runtime retention and JacksonAnnotationsInside let Jackson find the bundled JsonSerialize
 * through this annotation.
 */
package com.elneza.wp.common.core.annotation;

import com.elneza.wp.common.core.enums.SensitizeType;
import com.elneza.wp.common.core.serializer.SensitizeJsonSerializer;
import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据脱敏注解
 * <p>
 * 使用方法：在需要脱敏的字段上添加该注解，并指定脱敏类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@JacksonAnnotationsInside
@JsonSerialize(using = SensitizeJsonSerializer.class)
public @interface Sensitize {

    /**
     * Required masking type; it has no default, so each use must name one.
     */
    SensitizeType value();

}
