/*
 * Carries new low and high, critical and warning thresholds for one field of one device. Device ID
 * and field name must not be empty. Each threshold passes a custom non-negative check, and a null
 * threshold is allowed.
 */
package com.elneza.wp.bean.dto.customAlarm;

import com.elneza.wp.common.core.validator.annotion.IntegerNotNegative;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import lombok.Data;

/**
 * @description: Device alarm configuration - Device alarm level configuration update DTO
 */
@Schema(description = "Device alarm definition update parameters")
@Data
public class UpdateDeviceAlarmDefinitionDto {

    @Schema(description = "Device ID")
    @NotEmpty(message = "deviceId can not be empty")
    private String deviceId;

    @Schema(description = "Field Name")
    @NotEmpty(message = "fieldName can not be empty")
    private String fieldName;

    /**
     * The annotation's value repeats the field name, so keep it in step if this field is renamed;
     * the three thresholds below follow the same pattern.
     */
    @Schema(description = "Valid data is non-negative integer. null means not supported.")
    @IntegerNotNegative(value = "lowCritical")
    private Integer lowCritical;

    @Schema(description = "Valid data is non-negative integer. null means not supported.")
    @IntegerNotNegative(value = "lowWarning")
    private Integer lowWarning;

    @Schema(description = "Valid data is non-negative integer. null means not supported.")
    @IntegerNotNegative(value = "highCritical")
    private Integer highCritical;

    @Schema(description = "Valid data is non-negative integer. null means not supported.")
    @IntegerNotNegative(value = "highWarning")
    private Integer highWarning;
}
