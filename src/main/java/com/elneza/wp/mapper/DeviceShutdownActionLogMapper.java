/*
 * MyBatis mapper for DeviceShutdownActionLogDao, relying solely on CrudMapper's inherited
 * operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DeviceShutdownActionLogMapper extends CrudMapper<DeviceShutdownActionLogDao, DeviceShutdownActionLogDao> {


}
