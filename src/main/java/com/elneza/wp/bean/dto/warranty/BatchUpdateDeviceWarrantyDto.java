/*
 * Request body that applies one warranty start time to a list of devices. Bean Validation rejects
 * a null or empty deviceIds list. warrantyStartTime is read and written as a string in the pattern
 * yyyy-MM-dd HH:mm:ss, with no zone part. It may be null, since no constraint is placed on it.
 */
package com.elneza.wp.bean.dto.warranty;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotEmpty;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;

@Data
public class BatchUpdateDeviceWarrantyDto {

    /**
     * Device IDs
     */
    @Schema(description = "Device IDs")
    @NotEmpty
    private List<String> deviceIds;

    /**
     * Warranty Start Time
     */
    @Schema(description = "Warranty Start Time")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime warrantyStartTime;
}
