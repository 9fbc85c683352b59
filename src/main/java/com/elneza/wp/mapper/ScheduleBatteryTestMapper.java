/*
 * Redeclares a paged list query and the by-id lookup for ScheduleBatteryTestDao so that each
 * carries a DataPermission rule tying bizId to the area_id column. All other operations come
 * unchanged from BaseMapperPlus.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elneza.wp.bean.entity.ScheduleBatteryTestDao;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import java.io.Serializable;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ScheduleBatteryTestMapper extends BaseMapperPlus<ScheduleBatteryTestDao, ScheduleBatteryTestDao> {

    /**
     * 数据权限, 区域Id属性, 设置 列名
     *
     * @param page         分页参数
     * @param queryWrapper 查询参数
     * @return 查询结果
     */
    @DataPermission({
            // The page argument carries the paging settings. The wrapper is bound under the name
            // ew so that SQL fragments can read its conditions.
            @DataColumn(key = "bizId", value = "area_id")
    })
    List<ScheduleBatteryTestDao> selectList(IPage<ScheduleBatteryTestDao> page, @Param("ew") Wrapper<ScheduleBatteryTestDao> queryWrapper);

    /**
     * 查询 数据
     *
     * @param id the id
     * @return 查询结果
     */
    @Override
    @DataPermission({
            // @Override keeps the inherited signature, so redeclaring the method only attaches the
            // area_id rule to the id lookup.
            @DataColumn(key = "bizId", value = "area_id")
    })
    ScheduleBatteryTestDao selectById(Serializable id);
}
