/*
 * Registers with MyBatis a mapper for ResourceDao that adds no methods to BaseMapperPlus, with
 * ResourceVo as the second type argument.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.ResourceDao;
import com.elneza.wp.bean.vo.resource.ResourceVo;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ResourceMapper extends BaseMapperPlus<ResourceDao, ResourceVo> {
}
