package com.elneza.wp.common.sps.message.alarm;

import java.util.List;

import lombok.Data;

/**
 * 实时事件消息实体类
 */
@Data
public class ActiveAlarmMessage {
    /**
     * 设备ID
     */
    private String upsid;

    /**
     * 实时事件组消息
     */
    private List<ActiveAlarm> alarms;
}
