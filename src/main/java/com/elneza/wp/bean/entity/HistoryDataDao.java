/*
 * Holds one stored snapshot of a UPS device's readings as a row of table T_HISTORY_DATA, mapped by
 * MyBatis-Plus and read from and written to JSON by Jackson. Lombok's @Data generates the getters,
 * setters, equals, hashCode and toString, so the class has no hand-written methods.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * On output, Jackson leaves out any field that is null. On input, it skips JSON keys that match no
 * field instead of failing.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("T_HISTORY_DATA")
@Schema(description = "")
public class HistoryDataDao implements Serializable {

    /**
     * Fixed version for Java serialization. A serialized instance is only read back while this
     * value matches.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Only id carries a column annotation. Other fields map by MyBatis-Plus naming, which by
     * default turns deviceId into device_id.
     */
    @Schema(description = "Primary key ID")
    @TableId("ID")
    private Long id;

    @Schema(description = "Device ID")
    private String deviceId;

    @Schema(description = "Create Date time")
    private LocalDateTime createTime;

    /**
     * Every reading uses a boxed type, so a value that was never set stays null and is dropped
     * from JSON output.
     */
    @Schema(description = "UPS status: 1-normal,2-alarm,3-fault,4-communication lost")
    private Integer status;

    /**
     * The class stores the mode code as given and does not check it against the listed values.
     */
    @Schema(description = "Working mode: 0-PowerOn, 1-Standby, 2-Bypass, 3-LineMode, 4-BatteryMode, 5-BatteryTestMode, 6-FaultMode, 7-ConverterMode, 8-ECOMode, 9-ShutdownMode, 10-BoostMode, 11-BuckMode, 12-HighEfficiencyMode, 13-ESSMode")
    private Integer mode;

    @Schema(description = "Phase 1 input voltage, unit:V")
    private Float inputVolt1;

    @Schema(description = "Phase 2 input voltage, unit:V")
    private Float inputVolt2;

    @Schema(description = "Phase 3 input voltage, unit:V")
    private Float inputVolt3;

    @Schema(description = "Input frequency\uff0cunit:Hz")
    private Float inputFreq;

    @Schema(description = "Phase 1 output voltage, unit:V")
    private Float outputVolt1;

    @Schema(description = "Phase 2 output voltage, unit:V")
    private Float outputVolt2;

    @Schema(description = "Phase 3 output voltage, unit:V")
    private Float outputVolt3;

    @Schema(description = "Output frequency\uff0cunit:Hz")
    private Float outputFreq;

    @Schema(description = "Phase 1 output current, unit:A")
    private Float outputCurrent1;

    @Schema(description = "Phase 2 output current, unit:A")
    private Float outputCurrent2;

    @Schema(description = "Phase 3 output current, unit:A")
    private Float outputCurrent3;

    /**
     * The overall percentage is its own column and is not derived from the three per-phase values.
     */
    @Schema(description = "Load percentage, uni:t%")
    private Integer loadPercent;

    @Schema(description = "Phase 1 load percentage, unit:%")
    private Integer loadPercent1;

    @Schema(description = "Phase 2 load percentage, unit:%")
    private Integer loadPercent2;

    @Schema(description = "Phase 3 load percentage, unit:%")
    private Integer loadPercent3;

    @Schema(description = "Phase 1 load active power, unit:W")
    private Integer loadWatt1;

    @Schema(description = "Phase 2 load active power, unit:W")
    private Integer loadWatt2;

    @Schema(description = "Phase 3 load active power, unit:W")
    private Integer loadWatt3;

    @Schema(description = "Phase 1 load apparent power, unit:VA")
    private Integer loadVa1;

    @Schema(description = "Phase 2 load apparent power, unit:VA")
    private Integer loadVa2;

    @Schema(description = "Phase 3 load apparent power, unit:VA")
    private Integer loadVa3;

    /**
     * Totals are stored, not computed here: phase watts of 1000, 1200 and 800 do not set this
     * field to 3000.
     */
    @Schema(description = "Total active power, unit:W")
    private Integer loadTotalWatt;

    @Schema(description = "Total apparent power,, unit:VA")
    private Integer loadTotalVa;

    @Schema(description = "Positive battery voltage, unit:V")
    private Float batVoltP;

    @Schema(description = "Negative battery voltage, unit:V")
    private Float batVoltN;

    @Schema(description = "UPS internal temperature in degrees Celsius")
    private Float upsTemperature;

    @Schema(description = "Battery temperature, in degrees Celsius")
    private Float batTemperature;

    @Schema(description = "Percentage of battery capacity, unit:%")
    private Integer batCapacity;

    /**
     * For example, 5400 here means 90 minutes of battery time.
     */
    @Schema(description = "Battery remaining time, in seconds")
    private Integer batRemainTime;

}
