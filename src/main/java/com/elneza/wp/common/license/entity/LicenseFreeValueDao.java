/*
 * Holds free-tier limits on devices, function access and users, mapped to the JSON keys devices,
 * function and users.
 */
package com.elneza.wp.common.license.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class LicenseFreeValueDao {

    @JsonProperty("devices")
    private Long limitDevicesNumber;

    @JsonProperty("function")
    private Long limitAccessFunction;

    @JsonProperty("users")
    private Long limitUserNumber;
}
