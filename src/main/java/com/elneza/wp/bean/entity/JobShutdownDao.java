/*
 * Holds one T_JOB_SHUTDOWN row per power source, keyed by the power_source_id column, as a
 * Lombok-generated MyBatis-Plus bean.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@TableName("T_JOB_SHUTDOWN")
public class JobShutdownDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(value = "power_source_id")
    private String powerSourceId;

    private String status;
    /**
     * As primitives, both timing fields read 0 rather than null when they are not set.
     */
    private long exeInterval;
    private long lastProcessedTime;
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
}
