/*
 * Holds one exported row of a UPS device's recorded history: alias, timestamp, status and mode,
 * per-phase input and output voltages, frequencies, load power figures and battery readings.
 * Lombok's @Data supplies the getters, setters, equals, hashCode and toString. Only createTime
 * carries a custom Excel converter; the other fields use the library's default handling of their
 * Java types.
 */
package com.elneza.wp.bean.vo.history;

import com.elneza.wp.excel.converter.CreateTimeConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import cn.idev.excel.annotation.ExcelProperty;

@Data
@Schema(description = "Device history data export vo object")
public class HistoryDataExportVo {

    @Schema(description = "Device alias")
    private String deviceAlias;

    /**
     * The converter turns this LocalDateTime into a spreadsheet cell, so changing the field's type
     * needs a converter that accepts the new type.
     */
    @Schema(description = "Create Date time")
    @ExcelProperty(converter = CreateTimeConverter.class)
    private LocalDateTime createTime;

    /**
     * Kept as a String although the schema lists numeric codes, so the exported cell holds the
     * text set here, for example "2" rather than a mapped label.
     */
    @Schema(description = "UPS status: 1-normal,2-alarm,3-fault,4-communication lost")
    private String status;

    @Schema(description = "Working mode: 0-PowerOn, 1-Standby, 2-Bypass, 3-LineMode, 4-BatteryMode, 5-BatteryTestMode, 6-FaultMode, 7-ConverterMode, 8-ECOMode, 9-ShutdownMode, 10-BoostMode, 11-BuckMode, 12-HighEfficiencyMode, 13-ESSMode")
    private String mode;

    @Schema(description = "Phase 1 input voltage, unit:V")
    private Float inputVolt1;

    @Schema(description = "Phase 2 input voltage, unit:V")
    private Float inputVolt2;

    @Schema(description = "Phase 3 input voltage, unit:V")
    private Float inputVolt3;

    @Schema(description = "Input frequency，unit:Hz")
    private Float inputFreq;

    @Schema(description = "Phase 1 output voltage, unit:V")
    private Float outputVolt1;

    @Schema(description = "Phase 2 output voltage, unit:V")
    private Float outputVolt2;

    @Schema(description = "Phase 3 output voltage, unit:V")
    private Float outputVolt3;

    @Schema(description = "Output frequency，unit:Hz")
    private Float outputFreq;

    @Schema(description = "Load percentage, uni:t%")
    private Integer loadPercent;

    @Schema(description = "Positive battery voltage, unit:V")
    private Float batVoltP;

    @Schema(description = "Percentage of battery capacity, unit:%")
    private Integer batCapacity;

    /**
     * Raw seconds with no formatting, so 5400 is exported as 5400, meaning 90 minutes.
     */
    @Schema(description = "Battery remaining time, in seconds")
    private Integer batRemainTime;

    @Schema(description = "UPS internal temperature in degrees Celsius")
    private Float upsTemperature;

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

    @Schema(description = "Total active power, unit:W")
    private Integer loadTotalWatt;

    @Schema(description = "Total apparent power,, unit:VA")
    private Integer loadTotalVa;

    /**
     * Paired with batVoltP, but declared after the power totals rather than beside its positive
     * counterpart.
     */
    @Schema(description = "Negative battery voltage, unit:V")
    private Float batVoltN;

    @Schema(description = "Battery temperature, in degrees Celsius")
    private Float batTemperature;
}
