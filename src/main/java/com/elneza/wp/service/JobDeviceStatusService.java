/*
 * Extends the MyBatis-Plus IService over JobDeviceStatusDao with one method that sets a status
 * string for a device id.
 */
package com.elneza.wp.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.elneza.wp.bean.entity.JobDeviceStatusDao;

public interface JobDeviceStatusService extends IService<JobDeviceStatusDao> {


    /**
     *  更新定时任务设备状态
     * @param deviceId
     * @param status
     */
    void updateStatus(String deviceId, String status);
}
