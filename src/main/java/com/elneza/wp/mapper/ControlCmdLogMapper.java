/*
 * MyBatis mapper for ControlCmdLogDao, using only CrudMapper's inherited operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.ControlCmdLogDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ControlCmdLogMapper extends CrudMapper<ControlCmdLogDao, ControlCmdLogDao> {

}
