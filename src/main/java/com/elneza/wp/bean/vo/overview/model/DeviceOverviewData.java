/*
 * Carries one device's overview values as a JSON body: its identity, status and mode codes,
 * battery and load readings, and per-phase PDU current and power figures. Lombok's @Data supplies
 * getters, setters, equals, hashCode and toString. Jackson leaves out every field that is null or
 * empty, so a device that fills only some groups of fields yields an object with just those keys.
 */
package com.elneza.wp.bean.vo.overview.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

@Data
@JsonInclude(value = JsonInclude.Include.NON_EMPTY)
public class DeviceOverviewData {

    private String deviceId;
    private Integer deviceType;
    private String deviceAlias;
    @JsonIgnore
    private Integer sortOrder;


    /**
     * This is a boxed Integer, so an unset status stays null and is dropped from the output rather
     * than written as a code.
     */
    @Schema(description = "1-normal,2-alarm,3-fault,4-communication lost")
    private Integer status;
    
    @Schema(description = "0-PowerOn\n"
            + "1-Standby\n"
            + "2-Bypass\n"
            + "3-Line Mode\n"
            + "4-Battery Mode\n"
            + "5-Battery Test Mode\n"
            + "6-Fault Mode\n"
            + "7-Converter Mode\n"
            + "8-ECO Mode\n"
            + "9-Shutdown Mode\n"
            + "10-Boost Mode\n"
            + "11-Buck Mode\n"
            + "12-High Efficiency Mode\n"
            + "13-ESS Mode")
    private Integer mode;

    
    /**
     * The value counts whole seconds, so 5400 means 90 minutes of runtime left.
     */
    @Schema(description = "Battery remaining time, in seconds")
    private Integer batRemainTime;

    @Schema(description = "Percentage of battery capacity, unit:%")
    private Integer batCapacity;

    @Schema(description = "Load percentage, uni:%")
    private Integer loadPercent;

    @Schema(description = "PDU phase 1 input current, unit:A")
    private Float inputCurrent1;
    @Schema(description = "PDU phase 2 input current, unit:A")
    private Float inputCurrent2;
    @Schema(description = "PDU phase 3 input current, unit:A")
    private Float inputCurrent3;
    @Schema(description = "PDU accumulate power energy, unit:kWh")
    private Float powerEnergyKWH;
    @Schema(description = "PDU rated power of the input power of phase1. Unit: watts")
    private Integer ratedPowerWatt1;
    @Schema(description = "PDU rated power of the input power of phase2. Unit: watts")
    private Integer ratedPowerWatt2;
    @Schema(description = "PDU rated power of the input power of phase3. Unit: watts")
    private Integer ratedPowerWatt3;
    @Schema(description = "PDU remain power of the input power of phase1. Unit: watts")
    private Integer remainLoadWatt1;
    @Schema(description = "PDU remain power of the input power of phase2. Unit: watts")
    private Integer remainLoadWatt2;
    @Schema(description = "PDU remain power of the input power of phase3. Unit: watts")
    private Integer remainLoadWatt3;

}
