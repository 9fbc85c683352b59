/*
 * Carries a device id and a delay flag; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;

/**
 * 说明: 设备数据发送事件
 *
 */
@Data
public class SendDeviceDataEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 是否是延迟发送
     */
    private Boolean isDelay;
}
