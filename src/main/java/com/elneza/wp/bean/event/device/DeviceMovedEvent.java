package com.elneza.wp.bean.event.device;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
/**
 * Data model for the event of a device moved from one area to another
 */
public class DeviceMovedEvent {
    /**
     * Constructor order is device, old area, new area, so swapped strings still compile.
     */
    private String deviceId;
    private String oldAreaId;
    private String newAreaId;
}
