/*
 * Request body that applies one credential to several devices; Lombok @Data generates its
 * accessors.
 */
package com.elneza.wp.bean.dto.credential;

import com.elneza.wp.bean.entity.DeviceCredentialDao;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.Data;

@Data
public class UpdateDeviceCredentialDto {

    @Schema(description = "Device IDs")
    @NotEmpty
    private List<String> deviceIds;

    @Schema(description = "The credential used by Connection Type of nmc2/snmp")
    private DeviceCredentialDao credential;
}
