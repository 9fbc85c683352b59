/*
 * Maps one row of the T_HISTORY_EVENT table to a mutable bean for MyBatis-Plus. Lombok supplies
 * its accessors, equals, hashCode and toString, and the Swagger annotations describe each field in
 * the generated API docs.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
@TableName("T_HISTORY_EVENT")
@Schema(description = "")
public class HistoryEventDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "Primary key ID")
    @TableId(value = "ID",type = IdType.AUTO)
    private Long id;

    @Schema(description = "Device UUID")
    private String deviceId;

    @Schema(description = "Event ID")
    private Long eventId;

    @Schema(description = "Event code")
    private String eventCode;

    @Schema(description = "Time of the event happened")
    private LocalDateTime startTime;

    @Schema(description = "Time of the event ended")
    private LocalDateTime endTime;

    /**
     * Level and state are plain Integers, so nothing in this class limits them to the listed
     * codes, and either may be null.
     */
    @Schema(description = "Event level\uff0c0-info\uff0c1-general alarm, 2-critical alarm, 3-fault")
    private Integer eventLevel;

    @Schema(description = "Event state\uff0c1-active, 2-released, 3-inactive")
    private Integer eventState;

    @Schema(description = "Extra information about the fault event, for example: fault code and module address")
    private String extraInfo;

    @Schema(description = "Module address")
    private String address;

    @Schema(description = "Time of the event logged")
    private LocalDateTime createTime;

}
