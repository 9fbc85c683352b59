/*
 * Bundles a warranty summary for a set of devices: the auto start-time setting, counts of devices
 * with and without a start time, and the per-device entries, with accessors generated by Lombok.
 */
package com.elneza.wp.bean.vo.warranty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.Data;

@Data
public class DeviceWarrantyInfoVo {

    @Schema(description = "Enable automatically set maintenance start time as device first connect time")
    private Boolean autoSetStartTime;

    @Schema(description = "Number of devices with warranty start time")
    private Integer numWithWarrantyStartTime;

    @Schema(description = "Number of devices without warranty start time")
    private Integer numWithoutWarrantyStartTime;

    @Schema(description = "Device warranty list, sort by warranty status")
    private List<DeviceWarrantyVo> deviceWarrantyList;

}
