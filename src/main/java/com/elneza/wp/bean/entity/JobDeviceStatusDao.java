/*
 * Holds one T_JOB_DEVICE_STATUS row per device, keyed by the device ID string, as a
 * Lombok-generated bean for MyBatis-Plus.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@TableName("T_JOB_DEVICE_STATUS")
public class JobDeviceStatusDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "DEVICE_ID")
    private String deviceId;

    private String deviceType;
    private String status;
    /**
     * These are primitive longs, so an unset interval or last processed time reads as 0, never
     * null.
     */
    private long exeInterval;
    private long lastProcessedTime;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
