/*
 * MyBatis mapper for HistoryDataStatisticsDao, relying only on CrudMapper's inherited operations.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.HistoryDataStatisticsDao;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HistoryDataStatisticsMapper extends CrudMapper<HistoryDataStatisticsDao, HistoryDataStatisticsDao> {

}
