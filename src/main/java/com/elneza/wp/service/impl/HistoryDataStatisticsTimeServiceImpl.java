/*
 * Deletes a device's time-statistics rows when a DeviceDeletedEvent is published through Spring's
 * event system, working on the datasource named "slave".
 */
package com.elneza.wp.service.impl;

import com.baomidou.dynamic.datasource.annotation.DS;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.HistoryDataStatisticsTimeDao;
import com.elneza.wp.bean.event.device.DeviceDeletedEvent;
import com.elneza.wp.mapper.HistoryDataStatisticsTimeMapper;
import com.elneza.wp.service.HistoryDataStatisticsTimeService;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@DS("slave")
@RequiredArgsConstructor
public class HistoryDataStatisticsTimeServiceImpl extends ServiceImpl<HistoryDataStatisticsTimeMapper, HistoryDataStatisticsTimeDao>
        implements HistoryDataStatisticsTimeService {

    @Async
    @EventListener
    public void deleteByDeviceIds(DeviceDeletedEvent event) {
        LambdaQueryWrapper<HistoryDataStatisticsTimeDao> wrapper = Wrappers.lambdaQuery();
        wrapper.in(HistoryDataStatisticsTimeDao::getDeviceId, event.getDeviceIds());
        baseMapper.delete(wrapper);
    }
}
