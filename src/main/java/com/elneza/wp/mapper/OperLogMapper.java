/*
 * Registers with MyBatis a mapper for OperLogDao that adds nothing, using that class for both
 * BaseMapperPlus type arguments.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.OperLogDao;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface OperLogMapper extends BaseMapperPlus<OperLogDao, OperLogDao> {

}
