/*
 * Holds one flat row of history event fields for spreadsheet export; only the start and end times
 * go through CreateTimeConverter, while the other fields carry no custom converter.
 */
package com.elneza.wp.bean.vo.history;

import com.elneza.wp.excel.converter.CreateTimeConverter;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.Data;

import cn.idev.excel.annotation.ExcelProperty;

@Data
@Schema(description = "")
public class HistoryEventExportVo {
    @Schema(description = "Device alias")
    private String deviceAlias;

    @Schema(description = "Event description")
    private String message;

    /**
     * The level is kept as a string, so the codes 0 to 3 travel in text form rather than as
     * numbers.
     */
    @Schema(description = "Event level，0-info，1-general alarm, 2-critical alarm, 3-fault")
    private String eventLevel;

    @Schema(description = "Event state，1-active, 2-released, 3-inactive")
    private String eventState;

    @Schema(description = "Time of the event happened")
    @ExcelProperty(converter = CreateTimeConverter.class)
    private LocalDateTime startTime;

    @Schema(description = "Time of the event ended")
    @ExcelProperty(converter = CreateTimeConverter.class)
    private LocalDateTime endTime;
}
