/*
 * Holds the daily statistics of one tagged data series. Overall count, average, minimum and
 * maximum sit at the top level, and the per-day breakdown sits in values as MeterValue entries.
 * Nothing here computes these numbers; the code that builds the object must fill them.
 */
package com.elneza.wp.bean.vo.history;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
@Schema(description = "History data statistics per day vo object")
public class DataStatisticPerDayVo {

    @Schema(description = "Data tag")
    private String tag;

    @Schema(description = "Data unit")
    private String unit;

    /**
     * Nothing in this class ties size to the length of values, so both must be set to agree.
     */
    @Schema(description = "Value numbers")
    private Integer size;

    /**
     * Wrapper Float rather than float, so an absent statistic stays null in the JSON instead of
     * reading as 0.
     */
    @Schema(description = "Average value")
    private Float avgV;

    @Schema(description = "Minimum value")
    private Float minV;

    @Schema(description = "Maximum value")
    private Float maxV;

    /**
     * Starts as an empty list, so a new instance serialises values as an empty array rather than
     * null unless a setter replaces it.
     */
    @Schema(description = "Statistics values")
    private List<MeterValue> values = new ArrayList<>();

    @Data
    public static class MeterValue {

        /**
         * The day of the entry, so the JSON form yyyy-MM-dd can be read back.
         */
        @Schema(description = "Create date")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
        @JsonDeserialize(using = LocalDateDeserializer.class)
        @JsonSerialize(using = LocalDateSerializer.class)
        private LocalDate createDate;

        @Schema(description = "Average value")
        private Float avgV;

        @Schema(description = "Minimum value")
        private Float minV;

        @Schema(description = "Maximum value")
        private Float maxV;
    }
}
