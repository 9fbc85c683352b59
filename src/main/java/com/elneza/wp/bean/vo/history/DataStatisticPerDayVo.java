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

/**
 * The top-level avg, min and max sit beside the per-day entries in values, with one summary per
 * tag.
 */
@Data
@Schema(description = "History data statistics per day vo object")
public class DataStatisticPerDayVo {

    @Schema(description = "Data tag")
    private String tag;

    @Schema(description = "Data unit")
    private String unit;

    @Schema(description = "Value numbers")
    private Integer size;

    @Schema(description = "Average value")
    private Float avgV;

    @Schema(description = "Minimum value")
    private Float minV;

    @Schema(description = "Maximum value")
    private Float maxV;

    /**
     * Starts as an empty list, so a freshly built object serialises values as [] rather than null.
     */
    @Schema(description = "Statistics values")
    private List<MeterValue> values = new ArrayList<>();

    /**
     * One entry per day of statistics for the enclosing tag.
     */
    @Data
    public static class MeterValue {

        /**
         * The JSON form keeps only the date part, so any time of day held in createDate does not
         * appear in output.
         */
        @Schema(description = "Create date")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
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
