/*
 * Both fields accept "yyyy-MM-dd HH:mm:ss": @DateTimeFormat covers query parameters, @JsonFormat
 * covers JSON.
 */
package com.elneza.wp.bean.dto.base;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * Time range shared by the paged query parameters.
 */
@Data
public class PageQueryBaseDto {

    /**
     * A value such as "2023-06-22 23:59:59" parses the same from either source.
     */
    @Schema(description = "beginTime", example = "2023-06-22 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime startTime;

    /**
     * Nothing here requires endTime to be after startTime.
     */
    @Schema(description = "endTime", example = "2023-06-28 23:59:59")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    private LocalDateTime endTime;
}
