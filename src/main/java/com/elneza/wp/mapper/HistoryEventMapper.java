/*
 * MyBatis mapper for HistoryEventDao, with HistoryEventVo as the second type argument and no added
 * methods.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.HistoryEventDao;
import com.elneza.wp.bean.vo.history.HistoryEventVo;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface HistoryEventMapper extends CrudMapper<HistoryEventDao, HistoryEventVo> {

}
