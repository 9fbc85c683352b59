/*
 * Holds one battery discharge event as a row of table T_BATTERY_DISCHARGE, mapped by MyBatis-Plus.
 * Lombok generates the accessors, equals and hashCode. Jackson leaves null fields out of JSON, so
 * a partly filled record serialises only the values that are set.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * Device battery discharge data log
 *
 */

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName(value = "T_BATTERY_DISCHARGE")
@Schema(description = "Device battery discharge data log")
public class BatteryDischargeDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this on insert (IdType.AUTO), so it stays null on a new object until
     * the insert runs.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long     id;

    @Schema(description = "Device UUID")
    private String   deviceId;

    /**
     * Kept as a raw integer code rather than an enum, so codes outside those listed are not
     * rejected by this class.
     */
    @Schema(description = "Discharge reason,1-AC Fail, 2-Battery test")
    private Integer  dischargeReason;

    @Schema(description = "Time of the event happened")
    private LocalDateTime startTime;

    @Schema(description = "Time of the event ended")
    private LocalDateTime endTime;

    /**
     * Stored apart from startTime and endTime, and nothing here keeps the three consistent; an
     * event from 10:00:00 to 10:05:00 would carry 300.
     */
    @Schema(description = "Discharge duration, in seconds")
    private Long     duration;

    @Schema(description = "Test result，0-None，1-Done and Passed，2-Done and Warning，3-Done and Error，4-Aborted，5-In progress，6-No test initiated，7-Test Scheduled")
    private Integer  testResult;

    /**
     * Voltages are fractional Float values, while levels and loads are whole-number percentages.
     */
    @Schema(description = "Battery voltage at start, unit:V")
    private Float    startVolt;

    @Schema(description = "Battery voltage at end, unit:V")
    private Float    endVolt;

    @Schema(description = "Battery level at start, unit:%")
    private Integer  startLevel;

    @Schema(description = "Battery level at end, unit:%")
    private Integer  endLevel;

    @Schema(description = "Load percentage at start, unit:%")
    private Integer  startLoad;

    @Schema(description = "Load percentage at start, unit:%")
    private Integer  endLoad;

    @Schema(description = "Create time")
    private LocalDateTime createTime;
}
