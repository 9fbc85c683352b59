/*
 * Stores and reads device shutdown action log rows through the "slave" data source selected by
 * @DS. Log entries arrive as published DeviceShutdownActionLogDao events and are saved
 * asynchronously. Callers can page through logs filtered by a query DTO, or list the logs for one
 * job. When a DeviceDeletedEvent is published, the logs of those devices are removed.
 */
package com.elneza.wp.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.dto.log.QueryDeviceShutdownActionLogDto;
import com.elneza.wp.bean.entity.DeviceShutdownActionLogDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.common.core.utils.DateUtils;
import com.elneza.wp.mapper.DeviceShutdownActionLogMapper;
import com.elneza.wp.mybatis.core.page.PageQuery;
import com.elneza.wp.mybatis.core.page.TableDataInfo;
import com.elneza.wp.service.DeviceShutdownActionLogService;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 设备关机动作日志
 *
 */
@Service
@DS("slave")
public class DeviceShutdownActionLogServiceImpl extends ServiceImpl<DeviceShutdownActionLogMapper, DeviceShutdownActionLogDao> implements DeviceShutdownActionLogService {

    /**
     * Builds the filter, runs it against the page object from pageQuery.build(), and wraps the
     * mapper's page result in a TableDataInfo.
     */
    @Override
    public TableDataInfo<DeviceShutdownActionLogDao> queryPageList(QueryDeviceShutdownActionLogDto dto, PageQuery pageQuery) {
        LambdaQueryWrapper<DeviceShutdownActionLogDao> lqw = buildQueryWrapper(dto);
        Page<DeviceShutdownActionLogDao> result = baseMapper.selectVoPage(pageQuery.build(), lqw);
        return TableDataInfo.build(result);
    }

    private LambdaQueryWrapper<DeviceShutdownActionLogDao> buildQueryWrapper(QueryDeviceShutdownActionLogDto dto) {
        LambdaQueryWrapper<DeviceShutdownActionLogDao> lqw = Wrappers.lambdaQuery();
        // Each condition is added only when its flag is true, and added conditions are ANDed. With
        // both deviceId and deviceIds set, a row must equal that id and also be in the list.
        lqw.eq(StringUtils.isNotBlank(dto.getDeviceId()), DeviceShutdownActionLogDao::getDeviceId, dto.getDeviceId());
        lqw.in(ObjectUtil.isNotEmpty(dto.getDeviceIds()), DeviceShutdownActionLogDao::getDeviceId, dto.getDeviceIds());
        lqw.eq(StringUtils.isNotBlank(dto.getJobId()), DeviceShutdownActionLogDao::getJobId, dto.getJobId());
        // ObjectUtil.isNotEmpty skips a null type, so an absent type matches every type.
        lqw.eq(ObjectUtil.isNotEmpty(dto.getType()), DeviceShutdownActionLogDao::getType, dto.getType());
        // Only one bound is needed: a missing start or a missing end leaves that side open.
        // With neither set, no time filter is added.
        if (dto.getStartTime() != null || dto.getEndTime() != null) {
            LocalDateTime startTime = dto.getStartTime();
            // The end bound goes through DateUtils.withMaxNano before the inclusive le comparison
            // on createTime.
            LocalDateTime endTime = dto.getEndTime() != null ? DateUtils.withMaxNano(dto.getEndTime()) : null;
            lqw.ge(startTime != null, DeviceShutdownActionLogDao::getCreateTime, startTime);
            lqw.le(endTime != null, DeviceShutdownActionLogDao::getCreateTime, endTime);
        }
        // Newest records come first in every page.
        lqw.orderByDesc(DeviceShutdownActionLogDao::getCreateTime);
        return lqw;
    }

    /**
     * 保存关机动作日志
     *
     * @param dao 关机动作日志表
     */
    @Override
    @Async
    @EventListener(DeviceShutdownActionLogDao.class)
    public void add(DeviceShutdownActionLogDao dao) {
        // Runs on an async executor when a DeviceShutdownActionLogDao is published as an event, so
        // the publisher does not wait for the insert or see its failure.
        save(dao);
    }

    @Override
    public int deleteByDeviceIds(List<String> deviceIds) {
        LambdaQueryWrapper<DeviceShutdownActionLogDao> wrapper = Wrappers.lambdaQuery();
        wrapper.in(DeviceShutdownActionLogDao::getDeviceId, deviceIds);
        // Returns the row count reported by the mapper's delete.
        return baseMapper.delete(wrapper);
    }

    @Override
    public List<DeviceShutdownActionLogDao> getScheduleShutdownLogByJobId(String jobId) {
        LambdaQueryWrapper<DeviceShutdownActionLogDao> lqw = Wrappers.lambdaQuery();
        // Filters only on jobId, so logs of every type for that job are returned, unpaged and
        // unordered.
        lqw.eq(DeviceShutdownActionLogDao::getJobId, jobId);
        return list(lqw);
    }

    @Async
    @EventListener
    public void onDeviceDeleted(DeviceDeletedEvent deviceDeletedEvent) {
        // Runs asynchronously after a device deletion event, reusing the same IN-list delete.
        deleteByDeviceIds(deviceDeletedEvent.getDeviceIds());
    }

}
