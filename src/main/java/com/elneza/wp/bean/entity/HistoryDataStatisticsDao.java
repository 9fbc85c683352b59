/*
 * Stores average, minimum and maximum values for one data tag of one device, keyed by a creation
 * date, in the history statistics table. There is no null-skipping rule on this class, so unset
 * values appear as null in the JSON.
 */
package com.elneza.wp.bean.entity;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
@TableName("T_HISTORY_DATA_STATISTICS")
@Schema(description = "History Data Statistics Object")
public class HistoryDataStatisticsDao implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "Primary key ID")
    @TableId(value = "ID")
    private Long id;

    @Schema(description = "Device ID")
    private String deviceId;

    /**
     * Jackson uses these named LocalDateTime serializer and deserializer classes directly, so this
     * field's JSON form does not rely on the mapper's registered modules. The date pattern only
     * applies when Spring binds the value from request parameters or form fields.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    @Schema(description = "Create Date")
    private LocalDateTime createDate;

    @Schema(description = "Data tag name")
    private String tag;

    @Schema(description = "Average value")
    private Float avgV;

    @Schema(description = "Minimum value")
    private Float minV;

    @Schema(description = "Maximum value")
    private Float maxV;
}
