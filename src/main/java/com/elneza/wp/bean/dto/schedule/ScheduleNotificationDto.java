/*
 * Describes a scheduled notification as it is sent and received over JSON: when it fires (a
 * one-off date-time, or a recurring period with a day of week or month and a time of day, bounded
 * by a start and end), what it says, and whether it goes by email, SMS or both. Validation groups
 * split the rules: AddGroup requires periodType and content, UpdateGroup requires id, and both
 * groups run the script-string checks on the text fields.
 */
package com.elneza.wp.bean.dto.schedule;

import com.elneza.wp.common.core.validator.group.AddGroup;
import com.elneza.wp.common.core.validator.group.UpdateGroup;
import com.elneza.wp.common.core.xss.Xss;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalTimeSerializer;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.Data;

import org.hibernate.validator.constraints.Range;

@Data
public class ScheduleNotificationDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as field changes
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "Primary key ID")
    @NotEmpty(message = "id cannot be empty", groups = UpdateGroup.class)
    private String id;

    @Schema(description = "Period type, 1-once, 4-Per month, 5-Per 3 months, 6-Per 6 months")
    @NotNull(message = "periodType cannot be null", groups = AddGroup.class)
    @Range(min = 1, max = 6, message = "periodType is out of range(1-6)")
    private Integer periodType;

    /**
     * Text must match yyyy-MM-dd HH:mm:ss exactly, with seconds included; startTime and endTime
     * use the same format.
     */
    @Schema(description = "Start date and time for once schedule")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime dateTimeOfOnce;

    /**
     * Counting Sunday as 1, a value of 4 means Wednesday.
     */
    @Schema(description = "Day of week: 1-7 (Sunday to Saturday)")
    @Range(min = 1, max = 7, message = "dayOfWeek is out of range(1-7)")
    private Integer dayOfWeek;

    /**
     * 28 is the highest day that every month has, February included.
     */
    @Schema(description = "Day of month: 1-28")
    @Range(min = 1, max = 28, message = "dayOfMonth is out of range(1-28)")
    private Integer dayOfMonth;

    @Schema(description = "notification time, format : HH:mm:ss")
    @JsonFormat(pattern = "HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    @JsonSerialize(using = LocalTimeSerializer.class)
    private LocalTime notifyTime;

    @Schema(description = "Start time, format : yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime startTime;

    @Schema(description = "End time, format : yyyy-MM-dd HH:mm:ss")
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING)
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private LocalDateTime endTime;

    @Schema(description = "notification content")
    @NotBlank(message = "content.cannot.be.blank", groups = AddGroup.class)
    @Xss(message = "content can not contain script string", groups = {AddGroup.class, UpdateGroup.class})
    private String content;

    @Schema(description = "email title")
    @Xss(message = "title can not contain script string", groups = {AddGroup.class, UpdateGroup.class})
    private String title;

    /**
     * As a boxed Boolean, null stays distinct from false, and Lombok names the accessors
     * getIsEmail and setIsEmail.
     */
    @Schema(description = "is Email Notify")
    private Boolean isEmail;

    @Schema(description = "is sms notify")
    private Boolean isSms;

    /**
     * Only the script-string check applies here; this class enforces no address format.
     */
    @Schema(description = "email")
    @Xss(message = "The email can not contain script string", groups = {AddGroup.class, UpdateGroup.class})
    private String email;

    @Schema(description = "phone")
    @Xss(message = "The phone can not contain script string", groups = {AddGroup.class, UpdateGroup.class})
    private String phone;

}
