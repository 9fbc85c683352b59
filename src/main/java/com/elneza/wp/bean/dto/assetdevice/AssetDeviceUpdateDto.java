/*
 * Carries the editable fields of an existing asset device in an update request, with Lombok
 * generating accessors, equals, hashCode and toString.
 */
package com.elneza.wp.bean.dto.assetdevice;

import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;

import lombok.Data;

/**
 * 更新资产设备传输对象
 * AssetDeviceUpdateDto
 */
@Schema(description = "更新资产设备传输对象")
@Data
public class AssetDeviceUpdateDto {
    @Schema(description = "Primary key ID")
    private String id;

    @Schema(description = "Device alias")
    @Xss(message = "The alias cannot contain script characters.", groups = UpdateGroup.class)
    private String alias;

    @Schema(description = "AreaDao ID")
    private String areaId;

    @Schema(description = "Location")
    @Xss(message = "The location cannot contain script characters.", groups = UpdateGroup.class)
    private String location;

    @Schema(description = "Whether the device is activated, true means activated, false means not activated")
    private Boolean isActive;

    @Schema(description = "Custom display sort order")
    @Min(value = 0, message = "sortOrder can not be less than 0")
    private Integer sortOrder;
}
