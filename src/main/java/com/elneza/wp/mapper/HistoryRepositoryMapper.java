/*
 * MyBatis mapper whose single query, routed by @DS to the datasource named slave, returns table
 * names as strings.
 */
package com.elneza.wp.mapper;

import com.baomidou.dynamic.datasource.annotation.DS;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
@DS("slave")
public interface HistoryRepositoryMapper {
    public List<String> getTableNameList();
}
