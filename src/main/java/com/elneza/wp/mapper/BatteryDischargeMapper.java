/*
 * MyBatis mapper for BatteryDischargeDao, using only CrudMapper's inherited operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.BatteryDischargeDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface BatteryDischargeMapper extends CrudMapper<BatteryDischargeDao, BatteryDischargeDao> {
}
