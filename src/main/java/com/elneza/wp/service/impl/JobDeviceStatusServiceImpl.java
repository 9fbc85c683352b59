/*
 * Keeps one status row per device. Device status events are upserted asynchronously as they are
 * published, and updateStatus changes the status text of a row only when that row already exists.
 */
package com.elneza.wp.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;
import com.elneza.wp.mapper.JobDeviceStatusMapper;
import com.elneza.wp.service.JobDeviceStatusService;

import java.util.Objects;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 设备状态上报 服务实现类
 * </p>
 *
 */
@Service
public class JobDeviceStatusServiceImpl extends ServiceImpl<JobDeviceStatusMapper, JobDeviceStatusDao> implements JobDeviceStatusService {

    @Async
    @EventListener
    public void createJobDeviceStatus(JobDeviceStatusDao deviceStatusDao) {
        // Inserts the row or updates the existing one, so repeated events for a device never fail
        // on a duplicate key.
        baseMapper.insertOrUpdate(deviceStatusDao);
    }

    /**
     * 更新状态
     */
    @Override
    public void updateStatus(String deviceId, String status) {
        // The row is looked up by deviceId as its primary key. An unknown device is ignored, and
        // no row is created for it.
        JobDeviceStatusDao jobDeviceStatusDao = getById(deviceId);
        if (Objects.isNull(jobDeviceStatusDao)) {
            return;
        }
        UpdateWrapper<JobDeviceStatusDao> wrapper = Wrappers.update();
        wrapper.lambda().set(JobDeviceStatusDao::getStatus, status).eq(JobDeviceStatusDao::getDeviceId, deviceId);
        update(wrapper);
    }
}
