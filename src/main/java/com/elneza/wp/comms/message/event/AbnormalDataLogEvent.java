/*
 * Carries the DeviceData of an abnormal reading; Lombok adds accessors and a one-argument
 * constructor.
 */
package com.elneza.wp.comms.message.event;

import com.elneza.wp.bean.model.DeviceData;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 异常数据报警
 */
@Data
@AllArgsConstructor
public class AbnormalDataLogEvent {
 private DeviceData deviceData;
}
