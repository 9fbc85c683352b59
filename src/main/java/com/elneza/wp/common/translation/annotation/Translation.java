package com.elneza.wp.common.translation.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通用翻译注解: the field is written to JSON as the result of the Translator whose
 * TranslationType has the same type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@Documented
public @interface Translation {

    /**
     * 翻译类型, a TransConstant value
     */
    String type();
}
