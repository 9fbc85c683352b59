/*
 * Holds one power-source device's data for JSON and OpenAPI output, with Lombok generating
 * accessors, equals, hashCode, toString and no-argument and all-field constructors. When reading
 * JSON, properties not declared here are skipped. The devices list holds further instances of the
 * same type, so entries can form a tree.
 */
package com.elneza.wp.bean.vo.assetdevice;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * With ignoreUnknown set, deserialization does not fail on extra JSON fields; they are dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AssetPowerSourceVo {

    @Schema(description = "Primary key ID")
    private String id;

    @Schema(description = "Device serial number")
    private String serialNumber;

    @Schema(description = "Device model")
    private String model;

    @Schema(description = "Device alias")
    private String alias;

    @Schema(description = "Device IP address")
    private String ip;

    @Schema(description = "Location")
    private String location;

    @Schema(description = "mac address")
    private String macAddress;

    @Schema(description = "is support shutdown")
    private Boolean supportShutdown;

    @Schema(description = "is support quick test")
    private Boolean supportQuickTest;

    @Schema(description = "is support deep test")
    private Boolean supportDeepTest;

    @Schema(description = "is support test duration")
    private Boolean supportTestDuration;

    @Schema(description = "Device alias")
    private String compositeId;

    @Schema(description = "power Source Outlet list")
    private List<Integer> powerSourceOutlets;

    @Schema(description = "Whether the device is activated, true means activated, false means not activated")
    private Boolean isActive;

    @Schema(description = "Firmware version")
    private String firmwareVersion;

    private String cluster;

    private String segments;

    private Boolean connected;

    /**
     * Child entries use this same class, so each child may carry its own devices list to any
     * depth.
     */
    private List<AssetPowerSourceVo> devices;

    /**
     * Sets only these five fields; every other field, including the other Boolean flags, stays
     * null rather than false.
     */
    public AssetPowerSourceVo(String id, String serialNumber, String model, String alias, Boolean supportShutdown) {
        this.id = id;
        this.serialNumber = serialNumber;
        this.model = model;
        this.alias = alias;
        this.supportShutdown = supportShutdown;
    }

}
