/*
 * Serializable holder for a device id and a delay flag, with Lombok-generated accessors and
 * toString.
 */
package com.elneza.wp.common.sps.message.event;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

/**
 * 发送设备数据事件
 */
@Data
@ToString
public class SendDeviceDataEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;

    private Boolean isDelay;
}
