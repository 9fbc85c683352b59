package com.elneza.wp.rest.model.device;

import lombok.Data;

/**
 * A UPS sent to the SPS in a setting change.
 */
@Data
public class DeviceInfo {
    private String id;
    private String alias;
    private String model;
    private String serialNumber;
}
