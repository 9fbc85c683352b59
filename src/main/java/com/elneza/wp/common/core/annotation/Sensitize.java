/*
 * Marks a field so that Jackson writes it through SensitizeSerializer. JacksonAnnotationsInside
 * makes Jackson apply the JsonSerialize meta-annotation wherever this annotation appears, and
 * runtime retention keeps it visible when Jackson reads it by reflection.
 */
package com.elneza.wp.common.core.annotation;

import com.elneza.wp.common.core.serializer.SensitizeSerializer;
import com.elneza.wp.common.core.enums.SensitizeType;
import com.fasterxml.jackson.annotation.JacksonAnnotationsInside;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to specify serialization data sensitive fields.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@JacksonAnnotationsInside
@JsonSerialize(using = SensitizeSerializer.class)
public @interface Sensitize {
    /**
     * The sensitive-data type is required because it has no default, so every use must name one.
     */
    SensitizeType value();
}
