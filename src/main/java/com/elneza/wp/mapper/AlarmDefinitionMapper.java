/*
 * MyBatis-Plus mapper for alarm definitions. It adds a filtered paged query and routes selectOne
 * through a method that carries the device_id permission annotation.
 */
package com.elneza.wp.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefinitionVo;
import com.elneza.wp.mybatis.annotation.DataColumn;
import com.elneza.wp.mybatis.annotation.DataPermission;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AlarmDefinitionMapper extends BaseMapper<AlarmDefinitionDao> {
    @DataPermission(@DataColumn(key = "bizId", value = "device_id"))
    Page<AlarmDefinitionVo> selectAlarmDefinition(@Param("fieldName") String fieldName,
                                                        @Param("deviceIds") List<String> deviceIds,
                                                        @Param("deviceType") Integer deviceType,
                                                        @Param("searchKey") String searchKey,
                                                        IPage<AlarmDefinitionVo> page);

    @Override
    @DataPermission(@DataColumn(key = "bizId", value = "device_id"))
    default AlarmDefinitionDao selectOne(Wrapper<AlarmDefinitionDao> queryWrapper) {
        return BaseMapper.super.selectOne(queryWrapper);
    }

}
