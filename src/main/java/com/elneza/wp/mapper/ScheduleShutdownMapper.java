/*
 * Redeclares the by-id lookup and a paged, wrapper-filtered list query for ScheduleShutdownDao,
 * and marks both with a DataPermission rule that ties bizId to the area_id column.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elneza.wp.bean.entity.ScheduleShutdownDao;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ScheduleShutdownMapper extends BaseMapperPlus<ScheduleShutdownDao, ScheduleShutdownDao> {

    @Override
    @DataPermission({
            @DataColumn(key = "bizId", value = "area_id")
    })
    ScheduleShutdownDao selectById(Serializable id);

    /**
     * This single-element annotation form is equivalent to the braced array on selectById. The
     * wrapper is bound as ew for SQL fragments.
     */
    @DataPermission(@DataColumn(key = "bizId", value = "area_id"))
    List<ScheduleShutdownDao> selectList(IPage<ScheduleShutdownDao> page, @Param("ew") Wrapper<ScheduleShutdownDao> queryWrapper);
}
