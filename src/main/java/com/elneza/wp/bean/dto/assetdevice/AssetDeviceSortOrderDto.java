/*
 * Pairs one device ID with its custom display position; a request passes validation only with both
 * fields present.
 */
package com.elneza.wp.bean.dto.assetdevice;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

/**
 * @description: DTO of asset device sort
 */
@Data
@Schema(description = "资产设备排序项")
public class AssetDeviceSortOrderDto {
    @Schema(description = "Device ID", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotBlank(message = "deviceId cannot be blank")
    private String deviceId;

    /**
     * Zero is the lowest accepted order, and negative values are rejected.
     */
    @Schema(description = "Custom display sort order", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message = "sortOrder cannot be null")
    @Min(value = 0, message = "sortOrder can not be less than 0")
    private Integer sortOrder;
}
