package com.elneza.wp.common.sps.message.alarm;

import cn.hutool.core.annotation.Alias;

import com.elneza.wp.common.sps.message.sample.UpsSampleParams;

import lombok.Data;

/**
 * 告警消息实体类
 */
@Data
public class ActiveAlarm {
    /**
     * 具体告警
     */
    private String alarm;

    /**
     * 具体值
     */
    private Integer status;

    /**
     * 开始时间戳
     */
    @Alias(value ="start_ms")
    private Long startMs;

    /**
     * 结束时间戳
     */
    @Alias(value ="stop_ms")
    private Long stopMs;

    /**
     * 设备数据体
     */
    private UpsSampleParams measures;
}
