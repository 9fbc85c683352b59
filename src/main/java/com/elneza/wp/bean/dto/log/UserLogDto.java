package com.elneza.wp.bean.dto.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * User Log Dto
 */
@Data
@Schema(description = "User Log Dto")
public class UserLogDto {
    /** Operation Name */
    private String operName;
    /** Username */
    private String username;
    /** Operation IP */
    private String operIp;
    /** Operation Result Status */
    private Integer status;
    /** Operation Start Time */
    @Schema(description = "beginTime", example = "2023-06-22 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime startTime;
    /** Operation End Time */
    @Schema(description = "endTime", example = "2023-06-28 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime endTime;
}
