/*
 * Registers with MyBatis a mapper for UserEventConfig that adds nothing, using that class for both
 * BaseMapperPlus type arguments.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.UserEventConfig;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserEventConfigMapper extends BaseMapperPlus<UserEventConfig, UserEventConfig> {

}
