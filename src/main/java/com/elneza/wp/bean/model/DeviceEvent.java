/*
 * Carries one device event or alarm, with level, start time and module address; Lombok generates
 * accessors and both constructors, and null fields are left out of JSON.
 */
package com.elneza.wp.bean.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceEvent {
    private Long id;
    private String name;

    @Schema(description = "Event description in user's language")
    private String message;
    private String extraInfo;
    private Integer level;
    private LocalDateTime startTime;
    private Integer moduleAddress;
}
