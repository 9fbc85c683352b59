package com.elneza.wp.mybatis.annotation;

import com.elneza.wp.common.core.enums.permission.AreaPermissionLevel;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据权限列: key is the variable name in the DataScopeType SQL template, value the column it
 * stands for, level the area permission level the rows need.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DataColumn {

    String key() default "bizId";

    String value() default "area_id";

    AreaPermissionLevel level() default AreaPermissionLevel.READ_ONLY;
}
