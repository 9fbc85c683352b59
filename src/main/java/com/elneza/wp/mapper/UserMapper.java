/*
 * Registers with MyBatis a mapper for UserDao that adds no methods to BaseMapperPlus, with UserVo
 * as the second type argument.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.UserDao;
import com.elneza.wp.bean.vo.user.UserVo;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserMapper extends BaseMapperPlus<UserDao, UserVo> {

}
