/*
 * Records one setting or control command sent to a device, with its parameter and the device's
 * reply, as a row of T_CONTROL_CMD_LOG. Null fields are left out of JSON output.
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
 * Setting and control command sending and result log
 *
 */

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName(value = "T_CONTROL_CMD_LOG")
@Schema(description = "Setting and control command sending and result log")
public class ControlCmdLogDao implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled in by the database on insert (IdType.AUTO), and null before that.
     */
    @Schema(description = "Primary key ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long    id;

    @Schema(description = "Device UUID")
    private String  deviceId;

    /**
     * Holds the enum's integer code, so converting to and from ConnectionType happens outside this
     * class.
     */
    @Schema(description = "Communication connection type， see enum ConnectionType")
    private Integer connectType;

    @Schema(description = "Command sent to device")
    private String  commandName;

    /**
     * Free text with no format enforced here, as is response.
     */
    @Schema(description = "Command parameter")
    private String  parameter;

    @Schema(description = "Device response")
    private String  response;

    @Schema(description = "Time of the event logged")
    private LocalDateTime createTime;
}
