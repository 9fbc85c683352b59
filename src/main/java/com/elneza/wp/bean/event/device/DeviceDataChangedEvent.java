/*
 * Wraps a single DeviceData value, with a one-argument constructor and getter, setter, equals and
 * hashCode from Lombok.
 */
package com.elneza.wp.bean.event.device;

import com.elneza.wp.bean.model.DeviceData;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: DeviceDataChangedEvent
 */
@Data
@AllArgsConstructor
public class DeviceDataChangedEvent {

    private DeviceData deviceData;

}
