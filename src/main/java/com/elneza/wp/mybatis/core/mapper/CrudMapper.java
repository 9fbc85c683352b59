package com.elneza.wp.mybatis.core.mapper;

/**
 * The same base mapper under the name some mappers use: every member comes from BaseMapperPlus.
 */
public interface CrudMapper<T, V> extends BaseMapperPlus<T, V> {
}
