package com.elneza.wp.bean.dto.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Notification Log Dto
 */
@Data
@Schema(description = "Notification Log Dto")
public class NotificationLogDto {
    /** Receiver */
    private String toName;
    /** Send Result Status */
    private Integer status;
    /** Notification Type */
    private String notificationType;
    /** Notification Content */
    private String notificationContent;
    /** Remarks */
    private String remarks;
    /** Send Start Time */
    @Schema(description = "beginTime", example = "2023-06-22 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime startTime;
    /** Send End Time */
    @Schema(description = "endTime", example = "2023-06-28 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime endTime;
}
