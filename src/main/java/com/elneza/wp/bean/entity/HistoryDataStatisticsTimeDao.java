/*
 * Keeps the last statistics time for a device as one row of the statistics time table, with
 * Lombok-generated accessors.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@TableName("T_HISTORY_DATA_STATISTICS_TIME")
@Schema(description = "History Data Statistics Time Object")
public class HistoryDataStatisticsTimeDao implements Serializable {

    /**
     * This key is a String, unlike the Long keys of the other entities, and no generation type is
     * set for it.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private String id;

    @Schema(description = "Device ID")
    private String deviceId;

    @Schema(description = "Last statistics time")
    private LocalDateTime lastTime;
}
