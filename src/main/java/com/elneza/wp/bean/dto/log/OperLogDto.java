/*
 * Carries operation log fields, from id and module to caller IP and status, plus a start and end
 * timestamp; Lombok @Data generates the accessors, equals and hashCode, so the class holds no
 * logic of its own.
 */
package com.elneza.wp.bean.dto.log;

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
public class OperLogDto {
    
    private Long operId;

    private String module;
    
    private String requestMethod;

    private String operUser;

    private String operUrl;

    private String operIp;

    private Integer status;

    /**
     * Both annotations use one 24-hour pattern, for request parameters and JSON alike, so a value
     * lacking seconds or using a 'T' separator fails to bind.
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
