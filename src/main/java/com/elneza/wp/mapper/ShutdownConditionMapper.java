/*
 * The only addition for ShutdownConditionDao is a redeclared selectMaps that carries a
 * DataPermission rule on the power_source_id column.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.elneza.wp.bean.entity.ShutdownConditionDao;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;
import com.elneza.wp.mybatis.core.mapper.BaseMapperPlus;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ShutdownConditionMapper extends BaseMapperPlus<ShutdownConditionDao, ShutdownConditionDao> {

    /**
     * 按数据权限查询关机条件数据
     *
     * @param queryWrapper wrapper
     * @return 查询结果 map 列表
     */
    @Override
    @DataPermission({
            // The rule keys bizId to power_source_id, not to an area column. Each result row comes
            // back as a map from column name to value, and the wrapper is bound as ew.
            @DataColumn(key = "bizId", value = "power_source_id")
    })
    List<Map<String, Object>> selectMaps(@Param("ew") Wrapper<ShutdownConditionDao> queryWrapper);
}
