package com.elneza.wp.bean.dto.assetRemoteDevice;

import com.elneza.wp.common.core.validator.annotion.NotBlank;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;

import lombok.Data;

/**
 * Power source bean
 */
@Data
public class PowerSourceDto {
    /**
     * Unique identification of a device
     */
    @NotBlank
    private String uuid;

    /**
     * Device SN
     */
    @NotBlank
    private String sn;

    /**
     * Name
     */
    @NotBlank
    private String name;

    /**
     * model name
     */
    @NotBlank
    private String model;

    /**
     * Power Distribution Unit Circuit: 0: Master Cabinet 1: Circuit 1 2: Circuit 2
     */
    @Min(0)
    @Max(2)
    private Integer segment;
}
