package com.elneza.wp.bean.event.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
/**
 * NmcShutdownDelayUpdateEvent object holds the device, tag name
 * and value of a shutdown delay update in NMC
 */
public class NmcShutdownDelayUpdateEvent {
    private String deviceId;
    private String tagName;
    /**
     * As an int, this is 0 when built without arguments.
     */
    private int value;
}
