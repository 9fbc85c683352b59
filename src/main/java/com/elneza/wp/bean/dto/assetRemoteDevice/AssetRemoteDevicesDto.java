/*
 * Batch wrapper for remote device requests; the list must not be null.
 */
package com.elneza.wp.bean.dto.assetRemoteDevice;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Data;

@Data
public class AssetRemoteDevicesDto {
    @NotNull
    private List<AssetRemoteDeviceDto> assetRemoteDevices;
}
