/*
 * MyBatis mapper for history data that can also drop or create a table by name.
 */
package com.elneza.wp.mapper;

import com.elneza.wp.bean.entity.HistoryDataDao;
import com.elneza.wp.bean.vo.history.HistoryDataVo;
import com.elneza.wp.mybatis.core.mapper.CrudMapper;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface HistoryDataMapper extends CrudMapper<HistoryDataDao, HistoryDataVo> {
    /**
     * IF EXISTS makes dropping an absent table a no-op rather than an error.
     */
    @Update("DROP TABLE IF EXISTS ${name}")
    void dropTable(@Param("name") String name);

    void createTable(@Param("name") String name);
}
