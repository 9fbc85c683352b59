package com.elneza.wp.bean.vo.history;

import com.fasterxml.jackson.annotation.JsonFormat;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * dataSets starts as an empty list, so it serializes as [] rather than null unless set otherwise.
 */
@Data
@Schema(description = "")
public class HistoryDataStatisticVo {
    /**
     * Device ID
     */
    @Schema(description = "Device ID")
    private String deviceId;

    /**
     * Statistic results
     */
    @Schema(description = "Statistic results")
    private List<DataSet> dataSets = new ArrayList<>();


    /**
     * Nothing here ties size to meterValues; replacing the list leaves size unchanged, so callers
     * must keep the two in step.
     */
    @Data
    public static class DataSet {
        /**
         * Data tag
         */
        @Schema(description = "Data tag")
        private String tag;

        /**
         * Data unit
         */
        @Schema(description = "Data unit")
        private String unit;

        /**
         * Values 数量
         */
        @Schema(description = "Values 数量")
        private Integer size;

        /**
         * Statistics values
         */
        @Schema(description = "Statistics values")
        private List<MeterValue> meterValues = new ArrayList<>();
    }


    /**
     * createDate is the day of the value, so its JSON form yyyy-MM-dd can be read back.
     */
    @Data
    public static class MeterValue {
        /**
         * createDate
         */
        @JsonFormat(pattern = "yyyy-MM-dd", shape = JsonFormat.Shape.STRING)
        @Schema(description = "Create Date")
        private LocalDate createDate;
        /**
         * Average value
         */
        @Schema(description = "Average value")
        private Float avgV;
        /**
         * Minimum value
         */
        @Schema(description = "Minimum value")
        private Float minV;
        /**
         * Maximum value
         */
        @Schema(description = "Maximum value")
        private Float maxV;
    }
}
