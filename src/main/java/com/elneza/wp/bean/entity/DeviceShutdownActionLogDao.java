/*
 * Holds one row of the device shutdown action log table: the device, the trigger type, the
 * shutdown and restart delays in minutes, and the result code and message that came back. Lombok
 * generates the accessors, equals, hashCode and toString. Jackson leaves null fields out of the
 * JSON, so an unset field such as jobId or jobLogId does not appear at all.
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

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("T_DEVICE_SHUTDOWN_ACTION_LOG")
@Schema(description = "Device Shutdown Operation History Log")
public class DeviceShutdownActionLogDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns this ID on insert, so it should stay null when a new row is built.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @Schema(description = "Type (1-ac fail shutdown, 2-schedule)")
    private Integer type;

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Shutdown delay time, unit is min")
    private Integer shutdownDelay;

    @Schema(description = "Restart delay time, unit is min")
    private Integer restartDelay;

    @Schema(description = "Result code")
    private String resultCode;

    @Schema(description = "Result message")
    private String resultMessage;

    @Schema(description = "Time of the event logged")
    private LocalDateTime createTime;

    @Schema(description = "Job id of schedule test")
    private String jobId;

    @Schema(description = "Id of specific schedule shutdown task")
    private String jobLogId;

}
