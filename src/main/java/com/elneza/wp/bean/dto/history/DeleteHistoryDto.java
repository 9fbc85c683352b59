/*
 * Carries the criteria for deleting historical records: which log kind to purge, which devices,
 * and a cutoff time. Bean Validation rejects the object when any of the three fields is missing.
 * Jackson reads and writes the cutoff as a formatted string rather than an array or timestamp.
 */
package com.elneza.wp.bean.dto.history;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Range;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "Delete history data/event record transmission object")
public class DeleteHistoryDto {
    @Schema(description = "The target to be deleted. 1-data log, 2-event log, 3-both")
    @NotNull(message = "targetType cannot be null")
    @Range(min = 1, max = 3, message = "targetType is out of range(1-3)")
    private Integer targetType;

    @Schema(description = "1-All device, 2-Delete only the device data with the specified device id")
    @NotEmpty(message = "deviceIds cannot be null or empty")
    private List<String> deviceIds;

    @Schema(description = "Delete records created before this time")
    @NotNull(message = "beforeTime cannot be null")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime beforeTime;
}
