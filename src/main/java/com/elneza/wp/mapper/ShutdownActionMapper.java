/*
 * Registers with MyBatis a mapper for ShutdownActionDao that adds nothing, using that class for
 * both BaseMapperPlus type arguments.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.ShutdownActionDao;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ShutdownActionMapper extends BaseMapperPlus<ShutdownActionDao, ShutdownActionDao> {
}
