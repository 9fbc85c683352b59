/*
 * Registers with MyBatis a mapper for UserGroupDao that adds no methods to BaseMapperPlus, with
 * UserGroupVo as the second type argument.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.UserGroupDao;
import com.elneza.wp.bean.vo.usergroup.UserGroupVo;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface UserGroupMapper extends BaseMapperPlus<UserGroupDao, UserGroupVo> {

}
