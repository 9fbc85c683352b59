/*
 * Carries one shutdown log record, covering target id, type, IP and name, command state and type,
 * outcome, retry count and remarks, together with a start and end timestamp. Lombok @Data
 * generates the accessors, equals and hashCode. The DTO also carries a MyBatis-Plus key annotation
 * on its id field.
 */
package com.elneza.wp.bean.dto.log;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * <p>
 * User Log Dto
 * </p>
 *
 */

@Schema(description = "User Log Dto")
@Data
public class ShutdownLogDto {

    @Schema(description = "Log ID")
    @TableId(value = "ID", type = IdType.AUTO)
    private Long id;

    @Schema(description = "shutdown id")
    private String shutdownId;

    @Schema(description = "shutdown type")
    private String shutdownType;

    @Schema(description = "shutdown ip")
    private String shutdownIp;

    @Schema(description = "shutdown Name")
    private String shutdownName;

    @Schema(description = "cmd state")
    private String cmdState;

    @Schema(description = "cmd type")
    private String cmdType;

    /**
     * Boxed Boolean, so null is distinct from true and false.
     */
    @Schema(description = "status")
    private Boolean status;

    @Schema(description = "retry")
    private Integer retry;

    @Schema(description = "remarks")
    private String remarks;

    /**
     * Both the parameter binding and JSON conversion require the full "yyyy-MM-dd HH:mm:ss" form
     * with 24-hour hours and seconds; a value missing the seconds does not parse.
     */
    @Schema(description = "beginTime", example = "2023-06-22 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime startTime;

    @Schema(description = "endTime", example = "2023-06-28 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime endTime;
}
