/*
 * Request body for a device data overview query: a required area identifier, rejected when null or
 * empty, plus an optional favorites-only flag.
 */
package com.elneza.wp.bean.dto.deviceData;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class QueryDeviceDataOverview {
    @Schema(description = "Area UUID")
    @NotEmpty(message = "areaId can not be empty")
    private String areaId;

    @Schema(description = "Only include favorite areas, default is false.")
    private Boolean favoriteOnly;
}
