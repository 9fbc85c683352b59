/*
 * Holds the hourly statistics of one tagged data series. Overall count, average, minimum and
 * maximum sit at the top level, with per-hour MeterValue points in values. Callers fill every
 * figure; the class only carries them and fixes how each point's time is written and read.
 */
package com.elneza.wp.bean.vo.history;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@Schema(description = "History data statistics per hour vo object")
public class DataStatisticPerHourVo {

    @Schema(description = "Data tag")
    private String tag;

    @Schema(description = "Data unit")
    private String unit;

    /**
     * Not derived from values here; whoever builds the object sets it separately.
     */
    @Schema(description = "Values 数量")
    private Integer size;

    @Schema(description = "Average value")
    private Float avgV;

    @Schema(description = "Minimum value")
    private Float minV;

    @Schema(description = "Maximum value")
    private Float maxV;

    /**
     * Initialised empty so JSON output shows an empty array instead of null until points are
     * added.
     */
    @Schema(description = "Statistics values")
    private List<MeterValue> values = new ArrayList<>();

    @Data
    public static class MeterValue {

        @Schema(description = "Create date")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm")
        @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        private LocalDateTime createDate;

        @Schema(description = "Average value")
        private Float avgV;

        @Schema(description = "Minimum value")
        private Float minV;

        @Schema(description = "Maximum value")
        private Float maxV;
    }
}
