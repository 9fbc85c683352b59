/*
 * Manages per-device, per-field alarm definitions: a paged search, a single lookup by device and
 * field name, and cleanup when devices are deleted. The search passes its filters straight to a
 * custom mapper query, while the lookup and the cleanup build lambda wrappers. Cleanup runs
 * through a Spring event listener, so deleting a device removes its alarm definitions with no
 * direct call from the deleting code.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.customAlarm.QueryDeviceAlarmDefinitionDto;
import com.elneza.wp.bean.entity.AlarmDefinitionDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.bean.vo.customAlarm.AlarmDefinitionVo;
import com.elneza.wp.mapper.AlarmDefinitionMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.AlarmDefinitionService;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Service业务层处理
 *
 */
@Service
public class AlarmDefinitionServiceImpl extends ServiceImpl<AlarmDefinitionMapper, AlarmDefinitionDao> implements AlarmDefinitionService {

    @Override
    public TableDataInfo<AlarmDefinitionVo> queryPageList(QueryDeviceAlarmDefinitionDto dto, PageQuery pageQuery) {
        // Filtering and paging both happen in the mapper's own query; here the DTO fields are only
        // passed along with the built page.
        Page<AlarmDefinitionVo> result = baseMapper.selectAlarmDefinition(
            dto.getFieldName(),
            dto.getDeviceIds(),
            dto.getDeviceType(),
            dto.getSearchKey(),
            pageQuery.build()
        );
        return TableDataInfo.build(result);
    }

    @Override
    public AlarmDefinitionDao getByDeviceIdAndFieldName(String deviceId, String fieldName) {
        LambdaQueryWrapper<AlarmDefinitionDao> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(AlarmDefinitionDao::getDeviceId, deviceId);
        wrapper.eq(AlarmDefinitionDao::getFieldName, fieldName);
        // MyBatis-Plus selectOne returns null when nothing matches and throws if more than one row
        // matches, so each device and field name pair is expected to appear at most once.
        return baseMapper.selectOne(wrapper);
    }

    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        LambdaQueryWrapper<AlarmDefinitionDao> wrapper = Wrappers.lambdaQuery();
        wrapper.in(AlarmDefinitionDao::getDeviceId, deviceDeletedEvent.getDeviceIds());
        baseMapper.delete(wrapper);
    }

}
