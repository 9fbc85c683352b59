/*
 * Carries a device id, an area id and an int device type, which are set through the three-argument
 * constructor or the setters.
 */
package com.elneza.wp.bean.event.device;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * @title: DeviceAddedEvent
 */
@Data
@AllArgsConstructor
public class DeviceAddedEvent {

    private String deviceId;

    private String areaId;

    private int deviceType;
}
