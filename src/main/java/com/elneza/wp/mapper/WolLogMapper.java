/*
 * Registers with MyBatis a mapper for WolLogDao that adds nothing, using that class for both
 * BaseMapperPlus type arguments.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.WolLogDao;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface WolLogMapper extends BaseMapperPlus<WolLogDao, WolLogDao> {
}
