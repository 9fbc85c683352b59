/*
 * Plain MyBatis-Plus BaseMapper for HistoryDataStatisticsTimeDao, adding no methods of its own.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.elneza.wp.bean.entity.HistoryDataStatisticsTimeDao;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HistoryDataStatisticsTimeMapper extends BaseMapper<HistoryDataStatisticsTimeDao> {

}
