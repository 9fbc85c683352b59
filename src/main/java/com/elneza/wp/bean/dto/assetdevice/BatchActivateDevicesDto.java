/*
 * Carries a list of device ids together with one activation flag that a batch request applies to
 * all of them.
 */
package com.elneza.wp.bean.dto.assetdevice;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Schema(description = "批量激活/禁用设备传输对象")
@Data
public class BatchActivateDevicesDto {

    @Schema(description = "Device Ids")
    @NotNull(message = "deviceIds cannot be null")
    private List<String> deviceIds;

    @Schema(description = "Whether the device is activated, true means activated, false means not activated")
    @NotNull(message = "isActive cannot be null")
    private Boolean isActive;
}
