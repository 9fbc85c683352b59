/*
 * Holds a shutdown type and id as a mutable Lombok bean with generated accessors.
 */
package com.elneza.wp.bean.event.device;

import lombok.Data;

@Data
/**
 * DeviceStatusEvent data model
 */
public class DeviceStatusEvent {
    private String shutdownType;
    private String shutdownId;
}
